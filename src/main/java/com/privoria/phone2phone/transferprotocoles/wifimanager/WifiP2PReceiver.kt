/*
 * Receives local broadcasts about the Wi-Fi Direct setup and hands the result to the
 * PairingManager. Only the first intent an instance receives is handled, and any later one is
 * ignored. The OK and FAILED actions both carry a QrCode as JSON, which is parsed and set on the
 * manager before wifiDirectOK or wifiDirectNOK is called. The values and server-address actions
 * are only logged.
 */
package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.privoria.phone2phone.connection.PairingManager
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiP2PAccessPointParent.WifiState
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils

import java.net.InetAddress

/**
 * Gestion de la réception des information en retour depuis P2P
 */
class WifiP2PReceiver(private val pairingManager: PairingManager) : BroadcastReceiver() {
    private var hasAlreadyReceived = false

    override fun onReceive(context: Context, intent: Intent) {

        if (hasAlreadyReceived) {
            return
        }
        // The flag is set before the action is checked, so even an unrecognised first action stops
        // all later intents from being handled.
        hasAlreadyReceived = true
        val action = intent.action
        if (action == WifiState.DSS_WIFIAP_VALUES.value) {
            val message = intent.getStringExtra(
                    WifiState.DSS_WIFIAP_MESSAGE.value)

            LogUtils().d("DSS_WIFIAP_VALUES $message");

        } else if (action == WifiState.DSS_WIFIAP_SERVERADDRESS.value) {
            val inet = intent.getSerializableExtra(
                    WifiState.DSS_WIFIAP_INETADDRESS.value) as InetAddress

            LogUtils().d("DSS_WIFIAP_SERVERADDRESS $inet");
        } else if (action == WifiState.WIFI_DIRECT_OK.value) {
            LogUtils().d("WIFI DIRECT OK");
            val jsonQrCode = intent.getStringExtra(WifiState.WIFI_DIRECT_QRCODE.value);

            pairingManager.setQRCode(GlobalUtils.gsonBuilder.fromJson<QrCode>(jsonQrCode, QrCode::class.java));
            pairingManager.wifiDirectOK();
        } else if (action == WifiState.WIFI_DIRECT_FAILED.value) {
            // This intent is the one sent by createNoP2PQrCode, whose QrCode is built from the
            // device's Wi-Fi IP address.
            val jsonQrCode = intent.getStringExtra(WifiState.WIFI_DIRECT_QRCODE.value);

            pairingManager.setQRCode(GlobalUtils.gsonBuilder.fromJson<QrCode>(jsonQrCode, QrCode::class.java));
            pairingManager.wifiDirectNOK();
        }


    }
}
