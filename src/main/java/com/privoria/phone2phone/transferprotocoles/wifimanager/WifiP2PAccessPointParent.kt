package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.net.wifi.p2p.WifiP2pManager.Channel
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.privoria.phone2phone.connection.PairingManager
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils

abstract class WifiP2PAccessPointParent(val context: Context,
                               val listener: PairingManager.PairingListener,
                               val listenerWifiDirect: WiFiP2PListener)
    : WifiP2pManager.ConnectionInfoListener, WifiP2pManager.ChannelListener, WifiP2pManager.GroupInfoListener {
    protected val broadcaster: LocalBroadcastManager
    protected var p2pManager: WifiP2pManager
    protected var channel: Channel? = null
    protected var filter: IntentFilter
    protected var nbTryCreateGroup: Int = 0

    var deviceNameToConnect: String? = null

    protected fun createGroup() {
        nbTryCreateGroup++
        p2pManager.createGroup(channel, object : ActionListener {
            override fun onSuccess() {
                LogUtils().d("Création du groupe OK !")
            }

            override fun onFailure(reason: Int) {
                LogUtils().d("Création du groupe échoué ! raison $reason")
                // The counter is incremented before each call, so a first call and three retries
                // 250 ms apart are made (four attempts) before giving up. The counter is not reset
                // here, so later calls share the same budget.
                if (nbTryCreateGroup <= 3) {
                    // The retry is posted on the main looper, so createGroup runs again on the
                    // main thread whatever thread reported the failure.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        LogUtils().d("Relance de la création du groupe")
                        createGroup()
                    }, 250)
                } else {
                    LogUtils().e("Création du groupe échoué, fin des tentatives")
                    // Reported only after the last attempt fails, never per attempt.
                    listenerWifiDirect.onWifiDirectFailed()
                }
            }
        })
    }

    /**
     * Suppression du groupe temporaire qui a été créé pour futur connection
     */
    protected fun removeGroup() {
        // Any exception from removeGroup is swallowed, so stop() still completes when the channel
        // is null or the group is already gone.
        try {
            p2pManager.removeGroup(channel, object : ActionListener {
                override fun onSuccess() {
                    LogUtils().d("Suppression du groupe OK")
                }

                override fun onFailure(reason: Int) {
                    LogUtils().e("Echec de la suppression du groupe, raison $reason")
                }
            })
        } catch (ignore: Exception) {
        }
    }

    /**
     * Subclasses that override this should keep calling super so the temporary group is removed.
     */
    open fun stop() {
        LogUtils().d("Arrêt du WifiDirect")
        removeGroup()
    }

    /**
     * Fallback when Wifi Direct is unavailable. The QR code carries only the device's Wifi IP
     * address.
     */
    fun createNoP2PQrCode() {
        LogUtils().d("");

        // get the usefull information for creating QR code
        val qr: QrCode = QrCode(GlobalUtils.getWifiIpAddress());

        // send the intent
        val intent: Intent = Intent(WifiState.WIFI_DIRECT_FAILED.value);
        // The QR code is sent as Gson JSON under WIFI_DIRECT_QRCODE, which is the key the receiver
        // reads for both OK and FAILED.
        intent.putExtra(WifiState.WIFI_DIRECT_QRCODE.value, GlobalUtils.gsonBuilder.toJson(qr));
        broadcaster.sendBroadcast(intent);
    }


    /**
     * Notifie le résultat de la configuration du WifiDirect
     */
    interface WiFiP2PListener {
        fun onWifiDirectOK();

        fun onWifiDirectFailed();
    }

    /**
     * Each value string serves both as a broadcast action and as an extra key, so it must match on
     * the sending and receiving sides.
     */
    enum class WifiState(val value: String) {
        /**
         * Chaine Intent broadcast pour les valeurs
         */
        DSS_WIFIAP_VALUES("DSS_WIFIAP_VALUES"),

        /**
         * Chaine pour le message
         */
        DSS_WIFIAP_MESSAGE("DSS_WIFIAP_MESSAGE"),

        /**
         * Chaine Intent broadcast pour l'adresse du serveur
         */
        DSS_WIFIAP_SERVERADDRESS("DSS_WIFIAP_SERVERADDRESS"),

        /**
         * Chaine pour l'adresse de l'appareil sur le réseau
         */
        DSS_WIFIAP_INETADDRESS("DSS_WIFIAP_INETADDRESS"),

        /**
         * Notifie que le Wifi Direct est configuré, on est prêt à recevoir une demande de connexion
         */
        WIFI_DIRECT_OK("WIFI_DIRECT_OK"),

        /**
         * Notifie que la demi de création du groupe p2p a échoué
         */
        WIFI_DIRECT_FAILED("WIFI_DIRECT_FAILED"),

        /**
         * Qr code transmis avec le résultat de la configuration Wifi direct
         */
        WIFI_DIRECT_QRCODE("WIFI_DIRECT_QRCODE");
    }

    /**
     * The channel stays null here and the filter starts empty, so subclasses must set them before
     * calling createGroup or registering the receiver.
     */
    init {
        broadcaster = LocalBroadcastManager.getInstance(context)
        p2pManager = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
        filter = IntentFilter()
    }

}
