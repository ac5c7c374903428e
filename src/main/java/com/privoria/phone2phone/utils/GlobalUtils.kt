/*
 * Groups stateless helpers that query the Android package manager, network interfaces and the
 * Wi-Fi service, and that format durations, dates and JSON serializers. The lookups that catch
 * exceptions log them through LogUtils and return an empty string instead of throwing. LogUtils
 * calls getFormattedDateString to stamp every line it writes to its log file.
 */
package com.privoria.phone2phone.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.gson.AnnotationExclusionStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object GlobalUtils
{
    // Reads versionName from this app's own package entry. If either of the two caught exceptions
    // is thrown, it is logged and the method falls through to return an empty string.
    fun getVersionApp(context: Context) : String
    {
        try
        {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName
        }
        catch (e: Resources.NotFoundException)
        {
            LogUtils().e("Resources.NotFoundException", e.message)
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            LogUtils().e("PackageManager.NameNotFoundException", e.message)
        }

        return ""
    }

    fun getVersionAppWithoutSuffix(context: Context) : String
    {
        try
        {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName.replace("", "")
        }
        catch (e: Resources.NotFoundException)
        {
            LogUtils().e("Resources.NotFoundException", e.message)
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            LogUtils().e("PackageManager.NameNotFoundException", e.message)
        }

        return ""
    }

    // Converts to whole minutes, then takes the remaining seconds, and picks one of three
    // localized formats. For example, 125.7 gives 125700 ms, so 2 minutes and 125 - 120 = 5
    // seconds, and the minsec format is used. 60.0 gives 1 minute and 0 seconds, so the
    // minutes-only format is used. 45.9 gives 0 minutes and 45 seconds, because the fraction is
    // truncated.
    fun getManReadableTime(second: Double, context: Context): String = run {
        val readableTimeString: String
        // Multiplying into milliseconds keeps the fractional seconds until toLong truncates them.
        val minutes = TimeUnit.MILLISECONDS.toMinutes((second * 1000).toLong())
        val seconds = TimeUnit.MILLISECONDS.toSeconds((second * 1000).toLong()) - TimeUnit.MINUTES.toSeconds(minutes)

        if (minutes == 0L)
        {
            readableTimeString = String.format(context.getString(R.string.manreadabletime_seconds), seconds)
        }
        else if (seconds == 0L)
        {
            readableTimeString = String.format(context.getString(R.string.manreadabletime_minutes), minutes)
        }
        else
        {
            readableTimeString = String.format(context.getString(R.string.manreadabletime_minsec), minutes, seconds)
        }

        readableTimeString
    }

    fun getWifiIpAddress(): String {
        return getIPAddress("wlan0")
    }

    // Walks every interface, skipping those whose name differs when a name is given; a null name
    // means all interfaces are searched. Returns the first non-loopback address whose text has no
    // colon, which rules out IPv6 forms. Returns an empty string when nothing matches or any
    // exception is caught.
    private fun getIPAddress(interfaceName: String?): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equals(interfaceName)) continue
                }
                val addrs = Collections.list(intf.getInetAddresses())
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val hostAddress = addr.getHostAddress()
                        val isIPv4 = hostAddress.indexOf(':') < 0
                        if (isIPv4) return hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            LogUtils().e("Exception", ex.message)
        }
        return ""
    }

    // The SSID is taken only while the supplicant reports a connected state or a late connecting
    // stage (obtaining an IP address, completed, or the four-way handshake). In any other state
    // the result is an empty string.
    fun getCurrentSSID(context: Context): String {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = manager.connectionInfo
        var ssid = ""

        if (WifiInfo.getDetailedStateOf(info.supplicantState) === NetworkInfo.DetailedState.CONNECTED
            || WifiInfo.getDetailedStateOf(info.supplicantState) === NetworkInfo.DetailedState.OBTAINING_IPADDR
            || info.supplicantState === SupplicantState.COMPLETED
            || info.supplicantState === SupplicantState.FOUR_WAY_HANDSHAKE)
           ssid = info.ssid

        return ssid
    }

    // Removes every double quote and any surrounding whitespace from both values before comparing,
    // so "\"Home\"" equals "Home ".
    fun isSSIDEqual(ssid: String, ssid2: String): Boolean
    {
        return ssid.replace("\"", "").trim() == ssid2.replace("\"", "").trim()
    }

    // The getter builds a new Gson with AnnotationExclusionStrategy on each read, so every access
    // returns a distinct instance.
    val gsonBuilder : Gson get()
    {
        return GsonBuilder().setExclusionStrategies(AnnotationExclusionStrategy()).create()
    }

    // A null date formats the current time. A new SimpleDateFormat is made per call because that
    // class is not thread-safe, and callers may log from several threads.
    fun getFormattedDateString(date: Date? = null) : String
    {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date ?: Date())
    }
}
