/*
 * Drives the Wi-Fi pairing step of a transfer. start() records whether Wi-Fi is on; if it is off,
 * start() turns it on and waits for the enabled broadcast before running start() again.
 * startPairing() then branches on the transaction's device type on a background thread. A SOURCE
 * device opens a peer-to-peer access point or falls back to a QR code holding its own IP. A TARGET
 * device tries the QR code's Wi-Fi Direct network, a peer-to-peer receiver, or the network it is
 * already on. Outcomes go to the PairingListener, and stop() tears everything down one second
 * later.
 */
package com.privoria.phone2phone.connection

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.privoria.phone2phone.flavorclasses.FlavorConstants
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiApManager
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiConnexionReceiver
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiP2PAccessPoint
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiP2PAccessPointParent
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiP2PReceiver
import com.privoria.phone2phone.transferprotocoles.wifimanager.WificonnectionManager
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.GPSUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils

import org.jetbrains.anko.doAsync

/**
 * When Wi-Fi is off at start(), context must be an Activity, because start() casts it to one for
 * setWifiState.
 */
class PairingManager constructor(
    val context: Context,
    var listener: PairingListener?,
    val transferTransaction: TransferTransaction
) {
     /**
      * Set by the direct-connect branch of startReceiver and by restoreConfig; each call to either
      * replaces the previous instance.
      */
     var wifiDirectConnection: WificonnectionManager? = null
     /**
      * Created either by startEmitter or by the target's GPS branch; stop() stops whichever
      * instance is present.
      */
     var wifiP2PAccessPoint: WifiP2PAccessPoint? = null
    /**
     * Holds the Wi-Fi state read by the latest start() call. Once Wi-Fi has been enabled, the
     * second call reads true and goes on to startPairing.
     */
    private var wifiStateBackup = false

    /**
     * The SSID the target was on before pairing; restoreConfig reconnects to it. It stays empty
     * until startReceiver runs.
     */
    var initialSsid: String = ""

    private val wifiApManager: WifiApManager = WifiApManager(context)
    /**
     * Registered with LocalBroadcastManager only on the emitter's Wi-Fi Direct path, so every
     * unregister call is wrapped in a try.
     */
    private var wifiP2PReceiver = WifiP2PReceiver(this)
    /**
     * registerReceiver replaces this with a fresh instance, so later unregister calls target the
     * most recently registered receiver.
     */
    private var wifiStateReceiver = WifiStateReceiver()


    /**
     * onPairingFinish is the success report on every path, including fallbacks where Wi-Fi Direct
     * was abandoned and connectionInfos.isWifiDirect was set false.
     */
    interface PairingListener {
        fun onPairingFinish()
        fun onBackupDone()
        fun onPairingFailed(error: TransactionError.ErrorCode)
        fun onWifiP2PDisable()
    }

    /**
     * When Wi-Fi was off, this runs twice: first from the caller, then from WifiStateReceiver once
     * Wi-Fi is enabled and an IP is present or a connection is detected.
     */
    fun start() {
        // store the current Wifi State
        wifiStateBackup = wifiApManager.getWifiState()

        if (!wifiStateBackup) {
            // Check of the WiFi State, Register a listener and switch On the WiFi if not Already On
            wifiApManager.setWifiState(true, context as Activity)
            // The receiver waits for WIFI_STATE_ENABLED and then re-enters start().
            registerReceiver()
        } else {
            startPairing()
        }
    }

    /**
     * Unregisters the listener
     */
    fun unregisterListener() {
        // Each callback below goes through listener?, so clearing it silences them. It also makes
        // startEmitter and the GPS branch skip creating an access point.
        listener = null
    }

    private fun startPairing() {
        LogUtils().d("Device is currently on SSID " + GlobalUtils.getCurrentSSID(context))
        // Runs off the main thread. Device types other than SOURCE and TARGET do nothing.
        doAsync {
            when (transferTransaction.identity.type) {
                Identity.DeviceType.SOURCE -> {
                    startEmitter()
                }

                Identity.DeviceType.TARGET -> {
                    startReceiver()
                }

                else -> {
                }
            }
        }
    }

    fun stop() {
        // Teardown runs on the main looper 1000 ms after stop() is called.
        Handler(Looper.getMainLooper()).postDelayed({
            when (transferTransaction.identity.type) {
                Identity.DeviceType.SOURCE -> {
                }
                Identity.DeviceType.TARGET -> {
                    // The listener object overrides nothing, so no outcome of the restoration is
                    // acted on here.
                    restoreConfig(object : WificonnectionManager.WifiConnectionListener {})
                }

                else -> {}
            }
            wifiP2PAccessPoint?.stop()

            // unregisterReceiver throws for a receiver that was never registered, which happens
            // whenever the emitter path did not run.
            try {
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(wifiP2PReceiver)
            } catch (e: Exception) {
            }

            try {
                // This receiver is registered only when Wi-Fi was off at start(), and it also
                // unregisters itself once Wi-Fi is enabled.
                context.unregisterReceiver(wifiStateReceiver)
            } catch (e: Exception) {
            }

        }, 1000)

    }


    inner class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
                // A missing extra gives -1, which matches no case and is ignored.
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)
                when (state) {
                    WifiManager.WIFI_STATE_ENABLED -> {
                        LogUtils().i("WIFI_STATE_ENABLED OK")
                        try {
                            // Removing itself first stops later state broadcasts from calling
                            // start() again.
                            context.unregisterReceiver(wifiStateReceiver)
                        } catch (e: Exception) {
                        }
                        // A non-empty IP means the device is already on a network, so pairing can
                        // start at once. Otherwise the code waits for a supplicant state change.
                        if (GlobalUtils.getWifiIpAddress().isNotEmpty()) {
                            start()
                        } else {
                            // Wait our external receiver is connected
                            val handler = Handler(Looper.getMainLooper())
                            val receiver = WifiConnexionReceiver.getInstance(context)
                                .launchDetection(object :
                                    WifiConnexionReceiver.WifiStateListener {
                                    override fun onConnectionDone(ssidConnected: String) {
                                        // Cancels the 15-second timeout posted below, so a late
                                        // failure is not reported after success.
                                        handler.removeCallbacksAndMessages(null)
                                        try {
                                            context.unregisterReceiver(WifiConnexionReceiver.getInstance(context))
                                        } catch (e: Exception) {
                                        }
                                        start()
                                    }
                                }, "")
                            // Registered after launchDetection so that supplicant state changes
                            // reach the detector.
                            context.registerReceiver(
                                receiver,
                                IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                            )
                            // If no connection is reported within 15000 ms, pairing fails with
                            // ERROR_WIFI_NOT_CONNECTED and the detector is unregistered.
                            handler.postDelayed({
                                listener?.onPairingFailed(TransactionError.ErrorCode.ERROR_WIFI_NOT_CONNECTED)
                                try {
                                    context.unregisterReceiver(receiver)
                                } catch (e: Exception) {
                                }
                            }, 15000)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun registerReceiver() {
        // A new instance on each call, so the field always names the receiver that is currently
        // registered.
        wifiStateReceiver = WifiStateReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        context.registerReceiver(wifiStateReceiver, intentFilter)
    }

    /**
     * startReceiver reads this QR code's ssid, wpa and deviceName, so it must be set before
     * pairing starts on a target.
     */
    fun setQRCode(qrCode: QrCode) {
        transferTransaction.connectionInfos.qrCode = qrCode
    }

    /**
     * Called on Wi-Fi Direct success. It leaves the QR code as set and only closes the local
     * receiver and reports finish.
     */
    fun wifiDirectOK() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(wifiP2PReceiver)
        } catch (e: Exception) {
        }

        listener?.onPairingFinish()
    }

    /**
     * Falls back to an IP-only QR code. For example, with identity.ip empty, the current Wi-Fi
     * address is stored in identity.ip and the QR code is built from it.
     */
    fun wifiDirectNOK() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(wifiP2PReceiver)
        } catch (e: Exception) {
        }
        if (transferTransaction.identity.ip.isEmpty()) {
            transferTransaction.identity.ip = GlobalUtils.getWifiIpAddress()
        }
        transferTransaction.connectionInfos.qrCode = QrCode(transferTransaction.identity.ip)
        listener?.onPairingFinish()
    }

    private fun startEmitter() {
        // With no listener, no access point is created and no callback is made.
        listener?.let {
            // The access point is given the pairing listener directly. This inner listener only
            // handles failure, by producing a non-P2P QR code and stopping the access point.
            wifiP2PAccessPoint = WifiP2PAccessPoint(context, it, object : WifiP2PAccessPointParent.WiFiP2PListener {
                override fun onWifiDirectOK() {
                }

                override fun onWifiDirectFailed() {
                    wifiP2PAccessPoint?.createNoP2PQrCode()
                    wifiP2PAccessPoint?.stop()
                }
            })

            // Without the Wi-Fi Direct option, or when startEmitter gives no peer-to-peer access
            // point, the QR code carries only this device's IP and pairing is reported as finished.
            wifiP2PAccessPoint?.let { wifiP2PAp ->
                if (!FlavorConstants.AppPreferences.HAS_WIFI_DIRECT || !wifiP2PAp.startEmitter()) {
                    // Without the option no access point was started, so stop() has none to close.
                    if (!FlavorConstants.AppPreferences.HAS_WIFI_DIRECT) wifiP2PAccessPoint = null
                    // Only an empty IP is filled in, so an IP already set on the identity is kept.
                    if (transferTransaction.identity.ip.isEmpty()) {
                        transferTransaction.identity.ip = GlobalUtils.getWifiIpAddress()
                    }
                    transferTransaction.connectionInfos.qrCode = QrCode(transferTransaction.identity.ip)
                    listener?.onPairingFinish()
                } else {
                    // Register WiFiReceivers
                    val intentFilter = IntentFilter()
                    // Listens for the connection manager's value, status and server-address
                    // actions and for the access point's Wi-Fi Direct OK and FAILED results.
                    intentFilter.addAction(WificonnectionManager.WifiConnectionState.DSS_WIFICON_VALUES.value)
                    intentFilter.addAction(WificonnectionManager.WifiConnectionState.DSS_WIFICON_STATUSVAL.value)
                    intentFilter.addAction(WificonnectionManager.WifiConnectionState.DSS_WIFICON_SERVERADDRESS.value)
                    intentFilter.addAction(WifiP2PAccessPointParent.WifiState.WIFI_DIRECT_OK.value)
                    intentFilter.addAction(WifiP2PAccessPointParent.WifiState.WIFI_DIRECT_FAILED.value)
                    LocalBroadcastManager.getInstance(context)
                        .registerReceiver(wifiP2PReceiver, intentFilter)
                }
            } ?: run { LogUtils().e("can\'t start Emitter, WifiP2PAccessPoint is null") }
        }
    }

    private fun startReceiver() {
        // Recorded before any connection attempt so that restoreConfig can return to this network.
        initialSsid = GlobalUtils.getCurrentSSID(context)
        if (transferTransaction.connectionInfos.isWifiDirect) { // In case the QR code confirm WiFi Direct
            doAsync {
                // Direct connection needs a known current SSID, an SDK below Q, and a manufacturer
                // not matching that name (case-insensitive). Any other device goes through the GPS
                // and peer-to-peer receiver branch.
                if (initialSsid != Constants.COMMUNICATION.UNKNOWN_SSID && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && !transferTransaction.identity.manufacturer.equals("Xiaomi", true)
                ) {
                    wifiDirectConnection = WificonnectionManager(
                        context,
                        transferTransaction.connectionInfos.qrCode.ssid,
                        transferTransaction.connectionInfos.qrCode.wpa,
                        object : WificonnectionManager.WifiConnectionListener {

                            // The original network is back, so the transfer uses it with
                            // isWifiDirect false and pairing still counts as finished.
                            override fun onFirstConfigRestored() {
                                LogUtils().d("Connection via FAI BOX")
                                transferTransaction.connectionInfos.isWifiDirect = false
                                listener?.onPairingFinish()
                            }

                            override fun onFirstConfigRestorationFailed() {
                                LogUtils().d()
                                listener?.onPairingFailed(TransactionError.ErrorCode.ERROR_PAIRING_FAILED)
                            }

                            override fun onWifiDirectOK() {
                                LogUtils().d()
                                listener?.onPairingFinish()
                            }

                            override fun onWifiDirectFailed() {
                                LogUtils().d()
                                // A failed Wi-Fi Direct join triggers a return to initialSsid. Its
                                // result arrives through onFirstConfigRestored or
                                // onFirstConfigRestorationFailed.
                                wifiDirectConnection?.restoreConfig(initialSsid)
                            }
                        })
                    // Starts joining the Wi-Fi Direct network named by the QR code's ssid and wpa.
                    wifiDirectConnection?.connectToWifiDirect()
                } else {
                    // Intercept AP Availability (test WIFI Direct)
                    GPSUtils.turnGPSOn(context, object : GPSUtils.OnGpsListener {
                        override fun gpsStatus(isGPSEnable: Boolean) {
                            LogUtils().d("GPS Status : $isGPSEnable")
                            // Only with GPS enabled is the peer-to-peer receiver started.
                            // Otherwise the user is asked for location through a dialog and no
                            // listener callback is made.
                            if (isGPSEnable) {
                                // A listener unregistered before GPS reports its status leaves
                                // nothing to pair for.
                                val pairingListener = listener ?: return
                                wifiP2PAccessPoint = WifiP2PAccessPoint(
                                    context, pairingListener,
                                    object : WifiP2PAccessPointParent.WiFiP2PListener {
                                        override fun onWifiDirectOK() {
                                            LogUtils().d("Connection via WiFiDirect OK")
                                            listener?.onPairingFinish()
                                        }

                                        // A peer-to-peer failure is not reported as a pairing
                                        // failure; the transfer continues over the existing
                                        // network.
                                        override fun onWifiDirectFailed() {
                                            LogUtils().d("Connection via FAI BOX")
                                            transferTransaction.connectionInfos.isWifiDirect = false
                                            wifiP2PAccessPoint?.stop()
                                            listener?.onPairingFinish()
                                        }
                                    })


                                // The peer to connect to is the device name carried in the QR
                                // code.
                                wifiP2PAccessPoint?.deviceNameToConnect = transferTransaction.connectionInfos.qrCode.deviceName
                                wifiP2PAccessPoint?.startReceiver()
                            } else {
                                transferTransaction.ihmActions.displayDialog(DialogTypes.ASK_GPS_LOCATION)
                            }
                        }
                    })
                }
            }
        } else { // Connected using WiFi hotspot/Fai Box
            // The QR code did not confirm Wi-Fi Direct, so pairing finishes at once over the
            // current network.
            LogUtils().d("Connection via FAI BOX")
            transferTransaction.connectionInfos.isWifiDirect = false
            listener?.onPairingFinish()
        }
    }

    /**
     * Reconnects only when the current SSID differs from initialSsid. For example, with
     * initialSsid "A" and current "B", it builds a new connection manager for "A" and restores it.
     * When both match, it reports onFirstConfigRestorationFailed.
     */
    fun restoreConfig(listener: WificonnectionManager.WifiConnectionListener) {
        doAsync {
            LogUtils().d("Try to re connect to initial SSID " + initialSsid)
            if (initialSsid != GlobalUtils.getCurrentSSID(context)) {
                // Replaces any earlier wifiDirectConnection, so later calls act on this
                // restoration's manager.
                wifiDirectConnection = WificonnectionManager(context, initialSsid, "", listener)
                wifiDirectConnection?.restoreConfig(initialSsid)
            } else {
                listener.onFirstConfigRestorationFailed()
            }
        }
    }
}
