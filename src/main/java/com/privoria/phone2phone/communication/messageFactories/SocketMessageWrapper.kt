/*
 * Envelope around a SocketMessage that adds a message id, an optional sender identity and a type
 * string, with JSON names set by Gson's SerializedName; MessageConverter copies identity into the
 * outgoing transaction.
 */
package com.privoria.phone2phone.communication.messageFactories

import com.privoria.phone2phone.model.Identity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class SocketMessageWrapper(socketMessage: SocketMessage) {
    @Expose
    @SerializedName("id_message")
    var idMessage: Int = 0
    @Expose
    @SerializedName("identity")
    var identity: Identity? = null
    @Expose
    @SerializedName("type")
    var type: String = ""
    @Expose
    @SerializedName("message")
    var socketMessage: SocketMessage = socketMessage
}
