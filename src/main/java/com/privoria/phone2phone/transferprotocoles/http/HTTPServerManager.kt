/*
 * Serves the main storage root over HTTP on PORT through P2PSimpleWebServer, adding the SD card
 * root when one is found. The server is built in init and started on a separate thread, so
 * construction returns before the socket is open. The listener learns the outcome later, from that
 * thread.
 */
package com.privoria.phone2phone.transferprotocoles.http

import android.content.Context
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.LogUtils
import fi.iki.elonen.SimpleWebServer
import java.io.File
import java.io.IOException

class HTTPServerManager(val context: Context, isWifiDirect: Boolean, ip:String = "", val listener:HTTPServerListener) {

    companion object {
        /**
         * Mutable and shared: HTTPServiceGenerator builds client base URLs from this value, so
         * both sides depend on the same port.
         */
        @JvmField
        var PORT:Int = 8080
    }

    interface HTTPServerListener {
        fun onOpen()
        fun onError()
    }

    private var webServer: SimpleWebServer
    var files : MutableList<File> = ArrayList()

    init {
        files.add(File(FileUtils.getPathOfMainMemory()))
        // With no SD card path, only the main memory root is served.
        val sdCardRoot = FileUtils.getSDCardPath(context)
        if (sdCardRoot != null) files.add(File(sdCardRoot))

        // attention la fonction d'écoute indiquerait 192.168.49.1 plutot que 192.168.43.x

        // todo vérifier que c'est bien la bonne adresse a chaque
        // todo : vérifier les dossiers sur la carte sd

        webServer = P2PSimpleWebServer(if (isWifiDirect) Constants.COMMUNICATION.WIFIDIRECT_IP else ip, PORT, files, false)
        // Because start runs here, onOpen or onError is called from this thread, not from the
        // constructor's caller; in Wi-Fi Direct mode the ip argument is ignored for the fixed
        // address from Constants.
        val serverThread = object : Thread() {
            override fun run() {
                try {
                    webServer.start()
                    listener.onOpen()
                    LogUtils().i("Server started")
                } catch (ioe: IOException) {
                    listener.onError()
                    LogUtils().e("IOException", ioe.message)
                }

            }
        }

        serverThread.start()
    }

    /**
     * Clears the server's temporary files before stopping it.
     */
    fun stop() {
        webServer.tempFileManagerFactory.create().clear()
        webServer.stop()
    }

}
