/*
 * Answers one-off questions about the device for the rest of the app, reading from the platform on
 * each call and keeping no state in this object. Only getUniqueId writes anything: it persists an
 * identifier through PreferencesManager so that later calls return the same value.
 */
package com.privoria.phone2phone.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.privoria.phone2phone.utils.manager.PreferencesManager

import java.io.File
import java.util.UUID

object DeviceUtils {

    /**
     * When no identifier is stored yet, a random UUID is created, saved and returned, so the value
     * stays stable across calls.
     */
    fun getUniqueId(context: Context): String {
        val preferences = PreferencesManager(context)
        var uniqueId: String = preferences.uniqueIdentifier
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString()
            preferences.uniqueIdentifier = uniqueId
        }
        return uniqueId
    }

    fun getAvailableSpaceInBytes():Long {
        var size:Long
        val path: File = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        // The Long getters exist from API 18 on. Below that, the Int values are widened before
        // multiplying, since 1,000,000 blocks of 4096 bytes give 4,096,000,000, above
        // Int.MAX_VALUE.
        size = if (Build.VERSION.SDK_INT >= 18) {
            stat.availableBlocksLong * stat.blockSizeLong
        } else {
            stat.availableBlocks.toLong() * stat.blockSize.toLong()
        }
        return size
    }

    fun getPercentBattery(context: Context): Int {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver registers nothing and only returns the last sticky battery intent, or
        // null, which yields -1.
        val batteryStatus = context.registerReceiver(null, ifilter)
        return if (batteryStatus != null) {
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            (level / scale.toFloat() * 100).toInt()
        } else {
            -1
        }
    }

    fun  isCharging(context: Context): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = context.registerReceiver(null, ifilter)
        val status  = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        // Only AC and USB count as charging. Any other plug value, and a missing intent mapped to
        // -1, give false.
        return status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB
    }

    fun getMcc(context: Context): String {
        var simMcc = ""
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null) {
            //On commence par verifier que la SIM est prete
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                val simOperator = telephonyManager.simOperator
                if (!TextUtils.isEmpty(simOperator)) {
                    // simOperator is the MCC followed by the MNC, so "31026" gives "310" here and
                    // "26" in getMnc. A SIM that isn't ready or an empty operator leaves the
                    // result as an empty string.
                    simMcc = simOperator.substring(0, 3)
                }
            }
        }
        return simMcc
    }

    fun getMnc(context: Context): String {
        var simMnc = ""
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null) {
            //On commence par verifier que la SIM est prete
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                val simOperator = telephonyManager.simOperator
                if (!TextUtils.isEmpty(simOperator)) {
                    simMnc = simOperator.substring(3)
                }
            }
        }
        return simMnc
    }

    fun freeMemory() {
        // Only asks the VM to run pending finalizers of objects already found unreachable; it does
        // not itself request a collection.
        System.runFinalization()
    }


    fun disconnectNetwork(context : Context) {
        // Looked up through the application context so the WifiManager isn't tied to a
        // shorter-lived context. If the service is absent, nothing happens.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        wifiManager?.disconnect()
    }

}
