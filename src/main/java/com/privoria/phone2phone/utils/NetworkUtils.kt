/*
 * Answers whether the device is online by combining ConnectivityManager's active-network state
 * with a DNS lookup of google.com. Also fetches a URL's body as a single string, with 10-second
 * connect and read timeouts.
 */
package com.privoria.phone2phone.utils

import android.content.Context
import android.net.ConnectivityManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.Semaphore

object NetworkUtils {
    fun isNetworkAvailable(context: Context): Boolean
    {
        val connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connMgr = connectivityService as ConnectivityManager
        val activeNetworkInfo = connMgr.activeNetworkInfo
        // A null active network counts as unavailable.
        var isNetworkAvailable : Boolean = (activeNetworkInfo != null) && (activeNetworkInfo.isConnected)

        // Check that google.com can be resolved
        val semaphore = Semaphore(0)
        // The lookup runs on another thread because Android rejects network calls on the main
        // thread. A failed resolution forces the result to false.
        Thread(Runnable {
            try {
                val ipAddr = InetAddress.getByName("google.com")
                do {
                    isNetworkAvailable = isNetworkAvailable && !ipAddr.equals("")
                }while(false)
            }
            catch (e: Exception) {
                isNetworkAvailable = false
            }

            semaphore.release()
        }).start()
        // Blocks the caller until the worker releases, which happens after its try/catch, so any
        // Exception still releases.
        semaphore.acquire()

        return isNetworkAvailable
    }

    /**
     * readLine drops line breaks, so lines are joined with no separators. The stream is closed in
     * finally, and open or connect failures propagate as IOException.
     */
    @Throws(IOException::class)
    fun getHtml(url: String): String
    {
        val address = URL(url)

        val conn = address.openConnection()
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        conn.connect()
        var stream : InputStream = conn.getInputStream()

        val reader = BufferedReader(InputStreamReader(stream))
        var text: String? = null
        val sb = StringBuilder()
        try {
            while (reader.readLine().also { text = it } != null)
            {
                sb.append(text)
            }
        } finally {
            stream.close()
        }
        return sb.toString()
    }
}
