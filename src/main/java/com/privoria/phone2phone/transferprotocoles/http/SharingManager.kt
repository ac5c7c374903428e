/*
 * Holds one HTTP server and one HTTP client and forwards their callbacks to a single registered
 * SharingEvents listener. Callers create the server or client first. Downloads and close calls do
 * nothing while the matching object is null. Forwarded events arrive on the managers' own threads,
 * such as download pool threads or the server start thread.
 */
package com.privoria.phone2phone.transferprotocoles.http

import android.content.Context
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.LogUtils

class SharingManager{

    private var server: HTTPServerManager? = null
    private var client: HTTPClientManager? = null
    var eventListener: SharingEvents? = null

    /**
     * Each call builds and starts a new server and stores it as the current one; the start result
     * comes later through onHTTPServerStarted or onHTTPServerStartError.
     */
    fun createServer(context: Context, isWifiDirect: Boolean, ip:String = "") {
        LogUtils().d("Wifi Direct $isWifiDirect, ip = $ip")

            server = HTTPServerManager(context, isWifiDirect, ip,object : HTTPServerManager.HTTPServerListener {
                override fun onOpen() {
                    eventListener?.let {
                        it.onHTTPServerStarted()
                    }
                }

                override fun onError() {
                    eventListener?.let {
                        it.onHTTPServerStartError()
                    }
                }
            })
    }

    fun createClient(context: Context, ip:String) {
        LogUtils().d("IP = $ip")
        // Events that fire while no listener is registered are dropped, not queued.
        client = HTTPClientManager(context, ip,object : HTTPClientManager.HTTPClientListener{

            override fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result) {
                eventListener?.let {
                    it.onFileDownloaded(fileFactory, result)
                }
            }

            override fun onFileProgressUpdate(fileFactory: FileFactory) {
                eventListener?.let {
                    it.onFileProgressUpdate(fileFactory)
                }
            }

            override fun onBeginFileDownload(fileFactory: FileFactory) {
                eventListener?.let {
                    it.onBeginFileDownload(fileFactory)
                }
            }
        })
    }

    /**
     * Every method has an empty default, so an implementation overrides only the events it needs.
     */
    interface SharingEvents{
        fun onHTTPServerStartError() {}
        fun onHTTPServerStarted(){}
        fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result ){}
        fun onFileProgressUpdate(fileFactory: FileFactory){}
        fun onBeginFileDownload(fileFactory: FileFactory){}
    }

    fun registerListener(listener: SharingEvents){
        eventListener = listener
    }

    fun unregisterListener(){
        eventListener = null
    }

    /**
     * Wraps the file in a one-item list and follows the same path as downloadFiles.
     */
    fun downloadFile(file:FileFactory) {
        downloadFiles(mutableListOf(file))
    }

    fun downloadFiles(files:List<FileFactory>) {
        client?.let {
            it.downloadFiles(files)
        }
    }

    /**
     * Stops the current client's pool and keeps the reference.
     */
    fun closeClient() {
        LogUtils().d()
        client?.let {
            it.stop()
        }
    }

    fun closeServer() {
        LogUtils().d()
        server?.let {
            it.stop()
        }
    }
}
