/*
 * Serves websocket connections but keeps only the most recently opened one in client, and all
 * sends go to that one peer. Each connection open or close is passed to the listener, and incoming
 * text goes to MessageManager.treatMessage on a background task through Anko's doAsync.
 */
package com.privoria.phone2phone.communication

import com.privoria.phone2phone.utils.LogUtils

import java.net.InetSocketAddress

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.jetbrains.anko.doAsync

class P2PWebsocketServer(adress : InetSocketAddress, val listener : WebsocketServerEventListener): WebSocketServer(adress) {

    var client: WebSocket? = null

    init {
        // A timeout of 0 turns off lost-connection checks, reuse lets the port be bound again soon
        // after a stop, and TCP_NODELAY stays off.
        connectionLostTimeout = 0
        isReuseAddr = true
        isTcpNoDelay = false
    }

    fun send(message : String){
        client?.run {
            // Nothing is sent to a closed peer, and this case is not logged.
            if(this.isOpen()){
                this.send(message)
            }
        } ?: LogUtils().e("Can't send message as client is null")
    }

    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        LogUtils().d("")
        // The newest connection replaces the earlier one, which stays open but can no longer be
        // reached through send.
        client = conn
        listener.onServerStarted()
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        LogUtils().d("Code $code, reason $reason, remote $remote")
        listener.onClose(code, reason, remote)
    }

    override fun onMessage(conn: WebSocket?, message: String?) {
        message?.let{
            // Handling moves off the server's thread, so messages may be processed out of order.
            doAsync {
                MessageManager.treatMessage(it)
            }
        }
    }

    override fun onStart() {
        LogUtils().d("")
    }

    override fun onError(conn: WebSocket?, ex: Exception?) {
        // Only the exception message is logged; conn is ignored.
        ex?.run {
            LogUtils().e("Error occured when opening websocketServer ",this.message)
        }

    }

    interface WebsocketServerEventListener{
        fun onServerStarted()
        fun onClose(code: Int, reason: String?, remote: Boolean)
    }





}
