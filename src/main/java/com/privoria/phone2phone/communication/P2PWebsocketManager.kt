/*
 * Runs one phone-to-phone link in either role: as SOURCE it starts a websocket server, and as
 * TARGET it connects to a peer by IP over a websocket or a raw socket. Client connections are
 * posted to a main-thread handler, and a connect is retried until MAX_TRY failed attempts, after
 * which onConnectionFailed is reported. Opens, closes and failures go to the single registered
 * WebsocketEvents listener, and incoming messages from either client go to
 * MessageManager.treatMessage. Outgoing messages get an id, are turned into JSON and are routed by
 * sender type. clientMethod, set by createClient, chooses both the client transport and the JSON
 * format.
 */
package com.privoria.phone2phone.communication

import android.os.Handler
import android.os.Looper

import com.privoria.phone2phone.communication.enums.WebsocketMessageType
import com.privoria.phone2phone.communication.messageFactories.MessageConverter
import com.privoria.phone2phone.communication.messageFactories.SocketMessageWrapper
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.model.Identity.DeviceType
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.AsyncSocket
import com.koushikdutta.async.ByteBufferList
import com.koushikdutta.async.callback.ConnectCallback

import java.net.InetSocketAddress
import java.net.URI
import java.net.URISyntaxException
import java.util.Timer
import java.util.TimerTask

import kotlin.text.Charsets

import org.java_websocket.handshake.ServerHandshake

class P2PWebsocketManager {
    /**
     * Read by both sendMessage overloads: it picks the transport for TARGET, and it picks the JSON
     * format for every sender, SOURCE included.
     */
    private var clientMethod :METHOD = METHOD.WEBSOCKET
    /**
     * Set when the repeating task is scheduled, and nothing here clears it, so at most one send
     * task is ever scheduled.
     */
    private var timerAlreadySet :Boolean = false
    /**
     * Holds only the latest throttled message; each sendMessageWithTimer call overwrites it.
     */
    private var messageToSend : Pair<DeviceType, WebsocketMessage>? = null
    private val timer = Timer()
    /**
     * Connect runnables are posted here, so the first connect attempt runs on the main thread.
     */
    private val handler : Handler = Handler(Looper.getMainLooper())

    private var server: P2PWebsocketServer? = null
    private var clientSocket: P2PSocketClient? = null
    private var clientWebsocket: P2PWebsocketClient? = null

    var eventListener : WebsocketEvents? = null

    private var MAX_TRY = 5
    /**
     * Counts failed attempts for the current createClient call; it is reset there and again when a
     * websocket opens.
     */
    private var nbTryConnect = 0

    fun unregisterListener(){
        eventListener = null
    }

    fun registerListener(listener: WebsocketEvents){
        eventListener = listener
    }

    fun createServer(){
        // Binds SOCKET_PORT on the wildcard address. onServerStarted comes from the server's
        // onOpen, so the listener hears it when a peer connects, not when listening begins.
        server = P2PWebsocketServer(InetSocketAddress(Constants.COMMUNICATION.SOCKET_PORT), object : P2PWebsocketServer.WebsocketServerEventListener {
            override fun onServerStarted() {
                eventListener?.onWebsocketServerStarted()
            }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                // A close is reported only if a peer had connected at some point.
                server?.client?.let{
                    eventListener?.onConnectionClosed()
                }
            }
        })

        server?.run {
            this.start()
        } ?: LogUtils().e("Creating server has failed", "")
    }

    fun closeServer(){
        try {
            // Waits up to 1000 ms for the shutdown, which can throw InterruptedException. The
            // reference is dropped 1 s later, so the onClose callbacks fired during shutdown still
            // see the server.
            server?.stop(1000)
            Handler(Looper.getMainLooper()).postDelayed(Runnable{
                server = null
            },1000)
        } catch (e: InterruptedException) {
            LogUtils().e(e)
        }
    }

   fun closeClient(){
       LogUtils().d("")
       clientWebsocket?.close()
       clientWebsocket = null
       // Cleared first, so the socket's close is not reported as a lost connection.
       clientSocket?.clientOpened = false
       clientSocket?.client?.close()
       clientSocket = null
    }



    /**
     * Resets the attempt counter so each call gets a full retry budget; the connect is posted
     * rather than run inline.
     */
    fun createClient(ip :String, method : METHOD = METHOD.WEBSOCKET){
        clientMethod = method
        nbTryConnect = 0
        when(clientMethod){
            METHOD.WEBSOCKET ->{
                handler.post(ConnectWebSocketRunnable(ip))
            }
            METHOD.SOCKET -> {
                handler.post(ConnectSocketRunnable(ip))
            }
        }
    }

    /**
     * SOURCE goes to the server's one connected peer, and TARGET goes to the client chosen by
     * clientMethod.
     */
    private fun sendMessage(senderDeviceType :DeviceType, json : String){
        when(senderDeviceType){
            DeviceType.SOURCE ->{
                server?.send(json)
            }
            DeviceType.TARGET ->{
                when(clientMethod){
                    METHOD.SOCKET ->{
                        clientSocket?.client?.write(ByteBufferList(json.toByteArray(Charsets.UTF_8)))
                    }
                    METHOD.WEBSOCKET ->{
                        // When the websocket is not open, the message is dropped without any
                        // notice.
                        if(clientWebsocket != null && clientWebsocket!!.isOpen)
                            clientWebsocket!!.send(json)
                    }
                }
            }
        }
    }

    fun sendMessage(senderDeviceType :DeviceType, websocketMessage: WebsocketMessage){
        try{


            // Takes the shared counter and then increments it: if the counter is 7, this message
            // gets id 7 and the next one gets 8. The id is used up even if sending fails later.
            websocketMessage.id = WebsocketMessage.messageId++

            val json :String =  if(clientMethod == METHOD.SOCKET){
                // The SOCKET format converts the message, wraps it with the same id, type "data"
                // and the transaction identity, and then appends the "<EOF>" marker after the
                // JSON.
                val socketMessage = MessageConverter.ConvertWebsocketMessageToSocketMessage(websocketMessage)
                val socketRaw = SocketMessageWrapper(socketMessage)
                socketRaw.idMessage = websocketMessage.id
                socketRaw.type = "data"
                socketRaw.identity = websocketMessage.transaction.identity
                GlobalUtils.gsonBuilder.toJson(socketRaw)+"<EOF>"
            }else{
                GlobalUtils.gsonBuilder.toJson(websocketMessage)
            }

            sendMessage(senderDeviceType, json)
            // Transaction-state messages are logged at trace level, and all others at debug level.
            if(websocketMessage.type != WebsocketMessageType.MESSAGE_TRANSACTION_STATE.intValue)
                LogUtils().d("Message sent from $senderDeviceType : $json")
            else
                LogUtils().trace("Message sent from $senderDeviceType : $json")
        } catch (e: Exception){
            // Every failure, serialization included, is logged here and swallowed, so the caller
            // is never told.
            LogUtils().e(e)
        }
    }

    /**
     * Throttles sends: the first call starts a task that runs right away and then every 500 ms on
     * the Timer's thread. Later calls only replace the pending message, so three calls within 500
     * ms send only the third.
     */
    fun sendMessageWithTimer(senderDeviceType :DeviceType, websocketMessage: WebsocketMessage){
        if(!timerAlreadySet){
            timerAlreadySet = true
            val sendTask = object : TimerTask() {
                override fun run() {
                    messageToSend?.let {
                        sendMessage(it.first, it.second)
                        // Cleared after the send so the next tick does not send the same message
                        // again.
                        messageToSend  = null
                    }
                }
            }
            timer.scheduleAtFixedRate(sendTask, 0, 500)
        }
        messageToSend = Pair(senderDeviceType, websocketMessage)
    }


    private fun connectWebsocket(ip :String){
        val uri: URI
        try {
            // A malformed address fails at once, with no retry.
            uri = URI("ws://" + ip + ":" + Constants.COMMUNICATION.SOCKET_PORT)
        } catch (e: URISyntaxException) {
            eventListener?.onConnectionFailed()
            LogUtils().e("Error during connecting websocket", e.message)
            return
        }

        clientWebsocket = P2PWebsocketClient(uri, object : P2PWebsocketClient.WebsocketClientEventListener {
            override fun onMessage(message: String) {
                MessageManager.treatMessage(message)
            }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                // A close counts as a lost connection only after clientOpened is set; before that,
                // failures come through onError.
                if(clientWebsocket != null && clientWebsocket!!.clientOpened){
                    eventListener?.onConnectionClosed()
                }
            }
            override fun onError(ex: Exception?) {
                // Errors count toward the limit only before the connection opens. Traced: errors 1
                // to 4 call reconnect on the same client object, and error 5 reports
                // onConnectionFailed.
                if(clientWebsocket != null && !clientWebsocket!!.clientOpened){
                    nbTryConnect++
                    if(nbTryConnect<MAX_TRY){
                        LogUtils().d("Essai : $nbTryConnect / $MAX_TRY")
                        clientWebsocket?.reconnect()
                    }
                    else{
                        eventListener?.onConnectionFailed()
                    }
                }
            }
            override fun onOpen(handshakedata: ServerHandshake?) {
                handshakedata?.let {
                    LogUtils().d("connectClient " + handshakedata.httpStatusMessage)
                }
                eventListener?.onConnectionOpened()
                // Resets the counter once a connection succeeds.
                nbTryConnect = 0
            }
        })

        clientWebsocket?.run {
            this.connect()
        } ?: LogUtils().e("cant connect clientWebsocket as object is null")
    }

    private fun connectSocket(ip :String){

        // Retries run from this callback and start again at once, with no delay and not through
        // the handler.
        AsyncServer.getDefault().connectSocket(ip, Constants.COMMUNICATION.SOCKET_PORT, object : ConnectCallback {

            override fun onConnectCompleted(error: Exception?, socket: AsyncSocket?) {

                error?.let{
                    // clientSocket is assigned only after a successful connect, so during the
                    // first attempts it is null, and "!= true" treats it as not yet opened.
                    if(clientSocket?.clientOpened != true){
                        nbTryConnect++
                        if(nbTryConnect<MAX_TRY){
                            LogUtils().d(" Essai : $nbTryConnect / $MAX_TRY")
                            connectSocket(ip)
                        }
                        else{
                            eventListener?.onConnectionFailed()
                        }
                    }
                    return
                }

                socket?.let {
                    clientSocket =
                        P2PSocketClient(it, object : P2PSocketClient.SocketEventListener {
                            override fun onMessage(message: String) {
                                // Drops the quoted "Receive msg" reply and messages whose inner
                                // type is "ack". Everything else is converted against the current
                                // TransactionManager.transaction before dispatch.
                                if (message != "\"Receive msg\"") {
                                    val socketMessage: SocketMessageWrapper =
                                        GlobalUtils.gsonBuilder.fromJson(
                                            message,
                                            SocketMessageWrapper::class.java
                                        )
                                    if (socketMessage.socketMessage.type != "ack") {
                                        MessageManager.treatMessage(
                                            MessageConverter.ConvertSocketMessageToWebsocketMessage(
                                                TransactionManager.transaction,
                                                socketMessage
                                            )
                                        )
                                    }
                                }
                            }

                            override fun onClose() {
                                // closeClient clears clientOpened before closing, so a deliberate
                                // close is not reported here.
                                if (clientSocket != null && clientSocket!!.clientOpened) {
                                    eventListener?.onConnectionClosed()
                                }
                            }
                        })
                    // Reported as soon as the socket is wrapped, before any data has been
                    // exchanged.
                    eventListener?.onConnectionOpened()
                }
            }
        })
    }

    /**
     * Wraps connectWebsocket so it can be posted to the handler.
     */
    inner class ConnectWebSocketRunnable(private val ip: String) : Runnable {
        override fun run() {
            connectWebsocket(ip)
        }
    }

    /**
     * Wraps connectSocket so it can be posted to the handler.
     */
    inner class ConnectSocketRunnable(private val ip: String) : Runnable {
        override fun run() {
            connectSocket(ip)
        }
    }

    enum class METHOD{
        SOCKET, WEBSOCKET
    }


    /**
     * Only onConnectionClosed must be implemented; the other callbacks default to doing nothing.
     */
    interface WebsocketEvents{
        fun onWebsocketServerStarted() {}
        fun onConnectionFailed(){}
        fun onConnectionOpened(){}
        fun onConnectionClosed()
    }
}
