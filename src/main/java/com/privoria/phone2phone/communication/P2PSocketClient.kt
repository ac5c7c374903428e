/*
 * Wraps an already created AsyncSocket. It joins incoming text chunks into whole messages that end
 * with an "<EOF>" marker and passes each message to the listener. When the socket closes, the
 * listener is notified and clientOpened is set to false.
 */
package com.privoria.phone2phone.communication

import com.privoria.phone2phone.utils.LogUtils
import com.koushikdutta.async.AsyncSocket
import com.koushikdutta.async.ByteBufferList
import com.koushikdutta.async.DataEmitter
import com.koushikdutta.async.callback.DataCallback
import com.koushikdutta.async.util.Charsets

class P2PSocketClient(
        val client: AsyncSocket,
        val listener: SocketEventListener
) {
    var clientOpened: Boolean = true

    /**
     * Holds text received since the last chunk that ended with the marker.
     */
    var tempString: String = ""

    init {
        client.setDataCallback(object : DataCallback {
            // Buffers incoming chunks until a chunk ends with "<EOF>", then emits each message
            override fun onDataAvailable(emitter: DataEmitter?, bb: ByteBufferList?) {
                val string: String? = bb?.readString(Charsets.UTF_8)
                if (string != null) {
                    // A chunk that ends partway through a message, or partway through the marker,
                    // stays buffered. For example, "{a}<EOF>{b" followed by "}<EOF>" builds
                    // "{a}<EOF>{b}<EOF>". Splitting gives "{a}", "{b}" and "", and dropLastWhile
                    // removes the trailing empty piece, so two messages are emitted.
                    if (string.contains("<EOF>") && string.endsWith("<EOF>")) {
                        // Adding the string to complete it
                        tempString += string
                        for (text in tempString.split("<EOF>".toRegex()).dropLastWhile { it.isEmpty() }) {
                            listener.onMessage(text)
                        }
                        tempString = ""
                    } else {
                        tempString += string
                    }
                }
            }
        })

        client.setEndCallback { LogUtils().d() }
        client.setClosedCallback {
            LogUtils().d()
            listener.onClose()
            clientOpened = false
        }
    }

    interface SocketEventListener {
        fun onMessage(message: String)

        fun onClose()
    }
}
