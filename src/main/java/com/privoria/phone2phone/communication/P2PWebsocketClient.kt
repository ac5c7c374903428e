/*
 * A Java-WebSocket client using RFC 6455 with a 1000 ms connect timeout, which forwards each
 * socket event to a single listener. onOpen is reported once until onClose clears the clientOpened
 * flag. Errors reach the listener on the main thread one second after they occur.
 */
package com.privoria.phone2phone.communication

import android.os.Handler
import android.os.Looper

import com.privoria.phone2phone.utils.LogUtils

import java.net.URI

import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

class P2PWebsocketClient(serverURI: URI, val listener: WebsocketClientEventListener) :
        WebSocketClient(serverURI, Draft_6455(), null, 1000) {
    var clientOpened: Boolean = false

    init {
        // 0 disables the connection-lost check
        connectionLostTimeout = 0
        LogUtils().i("Instantiate P2PWebsocketClient ")
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        // The lock and flag make sure the listener hears about an open only once, even if onOpen
        // is called again before a close.
        synchronized(this) {
            if(!clientOpened) {
                LogUtils().d("")
                clientOpened = true
                listener.onOpen(handshakedata)
            }
        }
    }

    /**
     * Null text messages are not forwarded.
     */
    override fun onMessage(message: String?) {
        if (message != null) {
            listener.onMessage(message)
        }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogUtils().d("${reason ?: ""} $code")
        listener.onClose(code, reason, remote)
        // The flag is cleared only after the listener returns, so it still reads true inside the
        // listener's onClose.
        clientOpened = false
    }

    override fun onError(ex: Exception?) {
        LogUtils().d(" ")

        // The error is reported to the listener after a one second delay
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            ex?.message?.let { LogUtils().e(it) }
            listener.onError(ex)}, 1000)
    }

    interface WebsocketClientEventListener {
        fun onOpen(handshakedata: ServerHandshake?)
        fun onMessage(message: String)
        fun onClose(code: Int, reason: String?, remote: Boolean)
        fun onError(ex: Exception?)
    }
}
