/*
 * Joins a requested Wi-Fi network and later brings the device back to an earlier one, reporting
 * each outcome through the listener. From Android 10 on, it asks ConnectivityManager for a network
 * matching a specifier and waits on a callback. On older versions it edits WifiManager's saved
 * configurations, enables only the target and reconnects, then waits for a broadcast receiver to
 * report the SSID, with a main-looper timer as fallback. restoreConfig undoes what
 * connectToWifiDirect set up, so it is meant to follow it. Both entry points report success at
 * once if the current SSID already matches.
 */
package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi

import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils

class WificonnectionManager(
    val context: Context,
    private var ssid: String,
    private val password: String,
    val listener: WifiConnectionListener
) {

    /**
     * Set to true by every success path, so connectToWifiDirect's timeoutAction stays silent once
     * the connection succeeded.
     */
    private var connected = false
    private var connexionReceiver: WifiConnexionReceiver? = null
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val handlerTimeout = Handler(Looper.getMainLooper())
    /**
     * Id returned by addNetwork in enableSSID; -1 means nothing was added, so the removeNetwork
     * calls are skipped.
     */
    private var networkId = -1

    /**
     * Every method has an empty default body, so an implementer overrides only the outcomes it
     * cares about.
     */
    interface WifiConnectionListener {
        fun onWifiDirectOK() {}
        fun onWifiDirectFailed() {}
        fun onFirstConfigRestored() {}
        fun onFirstConfigRestorationFailed() {}
    }

    companion object {
        // Shared, as the request is: restoreConfig may run on another manager than the one that
        // made the request.
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
    }

    enum class WifiConnectionState constructor(val value: String) {
        DSS_WIFICON_VALUES("DSS_WIFICON_VALUES"),
        DSS_WIFICON_STATUSVAL("DSS_WIFICON_STATUSVAL"),
        DSS_WIFICON_SERVERADDRESS("DSS_WIFICON_SERVERADDRESS")
    }

    /**
     * Connexion wifi depuis l'autre appareil
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun connectToWifiDirect() {
        // connected is set before the listener runs, so a later timeoutAction sees it and reports
        // nothing.
        val doneAction = {
            connected = true
            listener.onWifiDirectOK()
        }
        val timeoutAction = {
            if (!connected) {
                listener.onWifiDirectFailed()
            }
        }
        if (GlobalUtils.isSSIDEqual(GlobalUtils.getCurrentSSID(context), ssid)) {
            LogUtils().i("Device is already connected to required SSID, consider pairing is finished")
            connected = true
            listener.onWifiDirectOK()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                doConnectionAfterQ(ssid, password, doneAction, timeoutAction)
            } else {
                enableSSID(ssid, password)
                // On the pre-Q timeout, the entry added by enableSSID is removed and saved before
                // the failure is reported, so a failed attempt leaves no saved configuration for
                // the target; the wait is 20000 ms.
                doConnectionBeforeQ(ssid, doneAction, {
                    if (networkId != -1) {
                        wifiManager.removeNetwork(networkId)
                    }
                    wifiManager.saveConfiguration()
                    timeoutAction()
                }, 20000)
            }
        }
    }

    /**
     * SSID a reconnecter
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun restoreConfig(initialSsid: String) {
        LogUtils().d()

        val doneAction = { listener.onFirstConfigRestored() }
        val timeoutAction = { listener.onFirstConfigRestorationFailed() }
        if (GlobalUtils.isSSIDEqual(GlobalUtils.getCurrentSSID(context), initialSsid)) {
            LogUtils().i("First config already restored")
            listener.onFirstConfigRestored()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Unregistering the callback releases the request made in doConnectionAfterQ.
                networkCallback?.let { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
                // On Q and later, success is reported right after the request is released; the
                // code does not wait for initialSsid to be connected again.
                networkCallback = null
                doneAction()
            } else {
                // Pre-Q: the target network added during connection is removed, and initialSsid
                // gets a priority above every saved network so it wins the reconnect.
                if (networkId != -1) {
                    wifiManager.removeNetwork(networkId)
                }
                setMaxPriorityToNetwork(initialSsid)
                wifiManager.saveConfiguration()
                doConnectionBeforeQ(initialSsid, doneAction, timeoutAction, 20000)
            }
        }
    }

    /**
     * Enables only ssid, then registers a receiver for supplicant state changes and posts a
     * timeout. The first reported SSID that matches cancels every pending callback on
     * handlerTimeout and tears the receiver down. Otherwise, after timeout ms, the failure action
     * runs and the receiver is torn down. The try/catch covers a receiver that is already
     * unregistered, because unregisterReceiver throws in that case.
     */
    private fun doConnectionBeforeQ(ssid: String, connectionDoneAction: () -> Unit, timeoutAction: () -> Unit, timeout: Long) {
        connectToSSID(ssid)
        connexionReceiver = WifiConnexionReceiver.getInstance(context).launchDetection(object : WifiConnexionReceiver.WifiStateListener {
            override fun onConnectionDone(ssidConnected: String) {
                LogUtils().d()
                if (GlobalUtils.isSSIDEqual(ssidConnected, ssid)) {
                    handlerTimeout.removeCallbacksAndMessages(null)
                    LogUtils().i("Device is now connected to SSID $ssid !")
                    connectionDoneAction()
                    try { context.unregisterReceiver(connexionReceiver) } catch (_: Exception) { }
                    connexionReceiver?.destroy()
                    connexionReceiver = null
                }
            }
        }, ssid)
        context.registerReceiver(connexionReceiver, IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
        handlerTimeout.postDelayed({
            timeoutAction()
            try { context.unregisterReceiver(connexionReceiver) } catch (_: Exception) { }
            connexionReceiver?.destroy()
            connexionReceiver = null
        }, timeout)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun doConnectionAfterQ(ssid: String, password: String, connectionDoneAction: () -> Unit, timeoutAction: () -> Unit) {
        // Device require Android 10 here
        val wifiNetworkSpecifier = WifiNetworkSpecifier.Builder().apply {
            setSsid(ssid)
            setWpa2Passphrase(password)
        }.build()
        val networkRequest = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            setNetworkSpecifier(wifiNetworkSpecifier)
        }.build()
        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Listens on this request only, so only the requested network counts as success; with no
        // such network within 20 s the request ends and onUnavailable reports the failure.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // This network will receive the data !
                // To send data on network, do network.socketFactory.createSocket ()
                connectionDoneAction()
            }

            // The request has ended, so the shared callback is cleared; restoreConfig then has
            // nothing to unregister.
            override fun onUnavailable() {
                networkCallback = null
                timeoutAction()
            }
        }
        // The callback is kept so restoreConfig releases this same request.
        connectivityManager.requestNetwork(networkRequest, networkCallback!!, 20000)
    }

    /**
     * Returns the highest priority among saved configurations, or 0 when there are none or all are
     * lower. For example, priorities 3, 7 and 5 give 7, so callers assign 8.
     */
    private fun getMaxPriority(): Int {
        var maxPriority = 0
        val configuredNetworks = wifiManager.configuredNetworks
        for (config in configuredNetworks) {
            if (config.priority > maxPriority){
                maxPriority = config.priority
            }
        }
        return maxPriority
    }

    private fun setMaxPriorityToNetwork(ssid: String) {
        // Saved configurations are changed only when setWifiEnabled reports success; otherwise
        // nothing is updated.
        if (wifiManager.setWifiEnabled(true)) {
            val configuredNetworks = wifiManager.configuredNetworks
            if (configuredNetworks != null) {
                for (config in configuredNetworks) {
                    config.SSID.let {
                        if (GlobalUtils.isSSIDEqual(it, ssid)) {
                            // getMaxPriority runs again for each match, so each matching entry
                            // ends up above the current maximum.
                            config.priority = getMaxPriority() + 1
                            wifiManager.updateNetwork(config)
                        }
                    }
                }
            }
        }
    }

    /**
     * SSID and key are wrapped in double quotes, as WifiConfiguration expects for text values: abc
     * becomes "abc". If a saved entry with the same SSID exists, that entry is added in place of
     * this one, without this password or priority.
     */
    private fun enableSSID(ssid: String, password: String) {
        val configuration = WifiConfiguration().apply {
            SSID = "\"$ssid\""
            preSharedKey = "\"$password\""
            priority = getMaxPriority() + 1
            status = WifiConfiguration.Status.ENABLED
        }
        networkId = wifiManager.addNetwork(getExistingNetworkConfig(configuration))
        wifiManager.saveConfiguration()
    }

    /**
     * Each saved network other than ssid is disabled, so only the target is left enabled when
     * reconnect runs.
     */
    private fun connectToSSID(ssid: String) {
        if (wifiManager.setWifiEnabled(true)) {
            val configuredNetworks = wifiManager.configuredNetworks
            for (config in configuredNetworks) {
                if (GlobalUtils.isSSIDEqual(config.SSID, ssid)) {
                    wifiManager.enableNetwork(config.networkId, true)
                } else {
                    wifiManager.disableNetwork(config.networkId)
                }
            }
            wifiManager.reconnect()
        }
    }

    /**
     * Returns the first saved configuration whose SSID matches per isSSIDEqual. It falls back to
     * the given configuration when the list is null or nothing matches, and entries with a null
     * SSID are skipped.
     */
    private fun getExistingNetworkConfig(actualConfiguration: WifiConfiguration): WifiConfiguration {
        val configuredNetworks = wifiManager.configuredNetworks
        if (configuredNetworks != null) {
            for (config in configuredNetworks) {
                if (config.SSID != null && GlobalUtils.isSSIDEqual(config.SSID, actualConfiguration.SSID)) {
                    return config
                }
            }
        }
        return actualConfiguration
    }
}
