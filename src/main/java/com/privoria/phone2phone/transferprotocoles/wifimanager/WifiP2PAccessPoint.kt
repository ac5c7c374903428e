/*
 * Makes this device a Wi-Fi Direct group owner and advertises the group's network name, passphrase
 * and Wi-Fi IP as a JSON payload through a DNS-SD local service. start initializes the channel,
 * registers AccessPointReceiver for P2P state and connection changes, asks for the group and
 * schedules a check after 8 seconds. When a connection comes up, the receiver requests connection
 * info. As group owner, the address is broadcast and group info is requested; its arrival starts
 * the local service, and the success callback sets groupOwnerOK. If groupOwnerOK is still false
 * when the check runs, a no-P2P QR code is produced and stop removes the check, services and
 * receiver.
 */
package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo
import android.os.Handler
import android.os.Looper
import com.privoria.phone2phone.connection.PairingManager
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import java.util.HashMap

/**
 * Manage a Wi-Fi hot spot.
 */
class WifiP2PAccessPoint (context: Context,
                          listener: PairingManager.PairingListener,
                          listenerWifiDirect: WifiP2PAccessPointParent.WiFiP2PListener) :
    WifiP2PAccessPointParent(context, listener, listenerWifiDirect) {

    /**
     * One receiver instance, registered by start and unregistered by stop.
     */
    private var receiver: AccessPointReceiver = AccessPointReceiver()
    /**
     * Posts on the main looper, so checkWifiDirectOK runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val checkWifiDirect = Runnable { checkWifiDirectOK() }


    /**
     * startEmitter and startReceiver both just call start, so the two roles behave the same.
     */
    fun startEmitter():Boolean {
        return start()

    }
    fun startReceiver():Boolean {
        return start()
    }

    /**
     * Returns false only if a step inside the try throws; whether the group really works is judged
     * later by checkWifiDirectOK.
     */
    fun start():Boolean {

            /*
             * global Wi-Fi direct informations
             */
        try {
            // This object is passed as the channel listener, so onChannelDisconnected below
            // receives channel loss.
            channel =
                p2pManager.initialize(context, context.mainLooper, this)

            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)

            // Registered before createGroup so connection broadcasts caused by the group creation
            // reach the receiver.
            context.registerReceiver(receiver, filter)

            // This will create the Wi-Fi direct group for this device (P2P access point)
            createGroup()

            // This card may not support P2P group ownership (wifi blocked or something else);
            // stop() cancels this check.
            handler.postDelayed(checkWifiDirect, 8000)
        } catch (e:Exception) {
            LogUtils().d("Error during start wifi p2p access point ${e}")
            return false
        }

        return true
    }

    /*
         * If fail to own a P2P group, fall back to another connection technology (wifi infrastructure)
         */
    private fun checkWifiDirectOK() {
        // groupOwnerOK turns true only in the addLocalService success callback. A failure at any
        // step, from group creation to service registration, therefore ends in the fallback.
        if (!groupOwnerOK) {
            LogUtils().d("Wifi direct failed, passage par l'infra")
            // Wifi p2p is not supported => we have to switch to an alternate way to pair
            createNoP2PQrCode()
            stop()
        }
    }

    /**
     * Callbacks are removed first so a pending check cannot run after stopping. wifiEnabled is
     * reset so the next connection requests connection info again.
     */
    override fun stop() {
        handler.removeCallbacks(checkWifiDirect)
        wifiEnabled = false
        super.stop()
        stopLocalServices()
        try {
            // Errors are ignored, for instance when start failed before the receiver was
            // registered.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {

        }
    }

    fun switchToDisplayMethod() {
    }

    /**
     * Last advertised credentials, so repeated group info with the same values does not add a
     * second service.
     */
    private var mNetworkName: String = ""
    private var mPassphrase: String = ""

    override fun onGroupInfoAvailable(group: WifiP2pGroup) {
        try {
            // First call: both fields are empty, the values differ and the service is advertised.
            // A second call with identical name and passphrase only logs.
            if (mNetworkName != group.networkName ||
                mPassphrase != group.passphrase) {

                mNetworkName = group.networkName
                mPassphrase = group.passphrase

                // The payload holds the Wi-Fi IP plus the group's name and passphrase, serialized
                // to JSON with Gson.
                val code = QrCode(GlobalUtils.getWifiIpAddress(),group.networkName,group.passphrase)
                val stringToBroadcast = GlobalUtils.gsonBuilder.toJson(code)
                startLocalService(stringToBroadcast)
            } else {
                LogUtils().d(" Already have local service for $mNetworkName ,$mPassphrase")
            }
        } catch (e: Exception) {
            LogUtils().e("Exception", e.message)
        }
    }

    private fun startLocalService(instance: String) {
        val data: MutableMap<String, String> = HashMap()
        data["available"] = "visible"

        // The JSON string is the service instance name, so peers that discover the service read
        // the credentials from that name.
        val serviceInfo: WifiP2pServiceInfo =
            WifiP2pDnsSdServiceInfo.newInstance(instance, Constants.COMMUNICATION.SERVICE_TYPE, data)

        p2pManager.addLocalService(
            channel, serviceInfo, object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    LogUtils().d("Added local service")
                    // The local broadcast carries the same JSON so in-app receivers can show it.
                    val intent = Intent(WifiState.WIFI_DIRECT_OK.value)
                    intent.putExtra(WifiState.WIFI_DIRECT_QRCODE.value, instance)
                    broadcaster.sendBroadcast(intent)
                    // Set only after registration succeeds; checkWifiDirectOK reads it when the
                    // 8-second delay ends.
                    groupOwnerOK = true
                }

                // Failure is only logged; groupOwnerOK stays false, so the delayed check falls
                // back.
                override fun onFailure(reason: Int) {
                    LogUtils().d("Adding local service failed, error code $reason")
                }
            })
    }

    private fun stopLocalServices() {
        // Cleared so the next group info is advertised again even if its credentials are
        // unchanged.
        mNetworkName = ""
        mPassphrase = ""
        // Clears every local service on the channel, not just the one added here.
        p2pManager.clearLocalServices(channel, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                LogUtils().d("Cleared local services")
            }

            override fun onFailure(reason: Int) {
                LogUtils().d("Clearing local services failed, error code $reason")
            }
        })
    }

    /**
     * Reached through requestConnectionInfo in AccessPointReceiver.
     */
    override fun onConnectionInfoAvailable(info: WifiP2pInfo) {
        LogUtils().i(info.toString())
        // We connect an other device to this WifiP2P device
        try {
            // In this app, this device is the group owner => informations are about this device
            if (info.isGroupOwner) {
                val intent = Intent(WifiState.DSS_WIFIAP_SERVERADDRESS.value)
                intent.putExtra(WifiState.DSS_WIFIAP_INETADDRESS.value, info.groupOwnerAddress)
                broadcaster.sendBroadcast(intent)
                // This get the group info, not the access point info
                p2pManager.requestGroupInfo(channel, this)
            } else {
                LogUtils().i("we are client ! group owner address is: " + info.groupOwnerAddress.hostAddress)
            }
        } catch (e: Exception) {
            val message = e.message
            if (message != null) {
                LogUtils().e(message, e.message)
            }
        }
    }

    override fun onChannelDisconnected() {}

    /**
     * Inner class so it can read and write wifiEnabled and use the outer channel and listener.
     */
    private inner class AccessPointReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val action = intent.action
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION == action) {
                // Is Wi-Fi enabled ?
                val state = intent.getIntExtra(
                    WifiP2pManager.EXTRA_WIFI_STATE, -1
                )
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    LogUtils().d("wifi p2p state enabled")
                    // Wi-Fi Direct is enabled
                } else {
                    LogUtils().d(" != WIFI_P2P_STATE_ENABLED")
                    // Wi-Fi Direct is not enabled

                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION == action) {
                val networkInfo =
                    intent.getParcelableExtra<NetworkInfo>(WifiP2pManager.EXTRA_NETWORK_INFO)
                if (networkInfo != null) {
                    if (networkInfo.isConnected) {
                        // wifiEnabled guards so repeated connected broadcasts request connection
                        // info once per connection.
                        if (!wifiEnabled) {
                            LogUtils().d("We are connected, will check info now")
                            wifiEnabled = true
                            // We are connected with the other device, request connection
                            // info to find group owner IP
                            p2pManager.requestConnectionInfo(
                                channel,
                                this@WifiP2PAccessPoint
                            )
                        }
                    } else {
                        // De connected
                        wifiEnabled = false
                        // Disconnection clears wifiEnabled, so the next connected broadcast
                        // requests info again, and tells the pairing listener.
                        listener.onWifiP2PDisable()
                        LogUtils().d("We are DIS-connected")
                    }
                } else {
                    LogUtils().e("Network info is null, can't enable wifi")
                }
            }
        }
    }

    /**
     * Read by checkWifiDirectOK to choose between keeping Wi-Fi Direct and falling back.
     */
    private var groupOwnerOK = false
    /**
     * True between a connected broadcast and the next disconnect or stop.
     */
    private var wifiEnabled = false

}
