package com.privoria.phone2phone.transferprotocoles.wifimanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.privoria.phone2phone.utils.Constants

class WifiApManager(
    val context: Context) {


    /**
     * Taken from the application context so this manager never holds on to an Activity.
     */
    private var wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                as WifiManager


    /**
     * Toggle wifi on and off.
     * From Android Q on, the system Wi-Fi panel is opened instead.
     */
    fun setWifiState(
        enable: Boolean,
        activity: Activity
    ) {


        // From Q on, enable is ignored: the user switches Wi-Fi in the panel, and the outcome
        // comes back to the activity under REQUEST_ENABLE_WIFI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.startActivityForResult(
                Intent(Settings.Panel.ACTION_WIFI), Constants.ACTIVITYRESULT.REQUEST_ENABLE_WIFI)
        } else {
            wifiManager.isWifiEnabled = enable
        }
    }




    /**
     * Gets the Wi-Fi state.
     *
     * @return `true` if wifi adapter is enabled
     */
    fun getWifiState(): Boolean {
        return wifiManager.isWifiEnabled
    }

}
