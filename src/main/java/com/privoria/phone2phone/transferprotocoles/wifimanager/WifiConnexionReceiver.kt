/*
 * Watches for the Wi-Fi supplicant reaching the completed state, then waits for a connectivity
 * broadcast that shows a connection to the expected SSID, and notifies a listener once.
 * launchDetection must be called first; it sets the listener, the target SSID and the WifiManager,
 * and clears the done flag. Each completed state calls destroy and registers a fresh inner
 * connectivity receiver. That inner receiver unregisters itself after its first match, guarded by
 * connectionDone under a lock on this instance. getInstance hands out one shared instance built on
 * the application context.
 */
package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import kotlin.random.Random

class WifiConnexionReceiver(val context: Context) :
    BroadcastReceiver() {
    /**
     * Null until launchDetection runs; the inner receiver returns early while it is null.
     */
    private var wifiManager: WifiManager? = null

    /**
     * When empty, the inner receiver skips the SSID match and accepts any network.
     */
    private var ssid: String = ""

    /**
     * Keeps the listener from firing more than once per launchDetection call.
     */
    private var connectionDone = false

    private var wifiStateListener: WifiStateListener? = null

    private var connectivityReceiver: BroadcastReceiver? = null

    /**
     * Used only to tag log lines; drawn from 0 to 999, so two detections can share a value.
     */
    private var instanceId = 0

    fun launchDetection(
        wifiStateListener: WifiStateListener,
        ssid: String
    ): WifiConnexionReceiver {
        instanceId = Random.nextInt(0, 1000)
        LogUtils().i("Instantiate WifiStateRecevier $instanceId for ssis $ssid, connectionDone is $connectionDone")
        this.wifiStateListener = wifiStateListener
        this.ssid = ssid
        wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Reset so that a detection started after an earlier success can fire again.
        connectionDone = false
        return this
    }

    override fun onReceive(broadcastContext: Context, intent: Intent) {
        // Broadcasts without an action are ignored.
        val action = intent.action ?: return
        if (action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
            val state =
                intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
            LogUtils().d("$instanceId WifiConnexionReceiver => $state")
            // Other supplicant states are only logged.
            if (SupplicantState.isValidState(state) && state === SupplicantState.COMPLETED) {
                // A repeated completed state replaces the receiver registered before it.
                destroy()
                connectivityReceiver = object : BroadcastReceiver() {
                    override fun onReceive(
                        broadcastContext: Context,
                        intent: Intent
                    ) {
                        // Locks on the outer instance so the check and set of connectionDone
                        // cannot interleave with other code holding the same lock.
                        synchronized(this@WifiConnexionReceiver) {
                            val connectionInfo =
                                wifiManager?.connectionInfo ?: return
                            val detailedState =
                                WifiInfo.getDetailedStateOf(connectionInfo.supplicantState)
                            LogUtils().i("$instanceId Receive $detailedState, connectionDone is set to $connectionDone")
                            // OBTAINING_IPADDR counts as a match too, so the listener can be told
                            // before an address is assigned.
                            if (detailedState == NetworkInfo.DetailedState.CONNECTED ||
                                detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR
                            ) {
                                // A mismatch returns without setting connectionDone, so a later
                                // broadcast for the right SSID can still match.
                                if (ssid.isNotEmpty()) if (!(GlobalUtils.isSSIDEqual(
                                        connectionInfo.ssid,
                                        ssid
                                    ))
                                ) return
                                LogUtils().i("$instanceId SSID ir empty or SSID is the one we are looking for !!, connectionDone is set to $connectionDone")
                                if (!connectionDone) {
                                    LogUtils().i("$instanceId set connection done to TRUE")
                                    connectionDone = true
                                    // Unregistering errors are swallowed.
                                    try {
                                        context.unregisterReceiver(
                                            connectivityReceiver
                                        )
                                    } catch (e: Exception) {
                                    }
                                    // Passes the SSID reported by WifiInfo, not the requested ssid
                                    // string.
                                    if (wifiStateListener != null) wifiStateListener?.onConnectionDone(
                                        connectionInfo.ssid
                                    )
                                }
                            }
                        }
                    }
                }
                context.registerReceiver(
                    connectivityReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            }
        }
    }

    /**
     * Unregisters only the inner connectivity receiver, not this one; unregistering errors are
     * ignored.
     */
    fun destroy() {
        LogUtils().i("Destroy stateReceiver $instanceId")
        try {
            context.unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
        }
        connectivityReceiver = null
    }

    interface WifiStateListener {
        fun onConnectionDone(ssidConnected: String)
    }

    companion object {
        @Volatile
        private var sharedReceiver: WifiConnexionReceiver? = null

        /**
         * Uses double-checked locking on the volatile field; the context passed on later calls is
         * ignored.
         */
        fun getInstance(context: Context): WifiConnexionReceiver {
            if (sharedReceiver == null) {
                synchronized(this) {
                    if (sharedReceiver == null) {
                        val ctx = context.applicationContext
                        sharedReceiver = WifiConnexionReceiver(ctx)
                    }
                }
            }
            return sharedReceiver!!
        }
    }
}
