/*
 * Plain data holder for socket messages: a string type, an optional parameter map and a category
 * list.
 */
package com.privoria.phone2phone.communication.messageFactories

import com.privoria.phone2phone.model.WindowsCategory

class SocketMessage {
    var type: String = ""
    var parameters: HashMap<String, String>? = hashMapOf()
    var categories: List<WindowsCategory> = ArrayList()

    /**
     * Type strings compared by MessageConverter; infos, context and ack have no case there and
     * convert to device identity.
     */
    companion object {
        val MESSAGE_IDENTITY: String = "identity"
        val MESSAGE_START: String = "start"
        val MESSAGE_INFOS: String = "infos"
        val MESSAGE_ACTIVITY: String = "context"
        val MESSAGE_CATEGORIES = "categories"
        val MESSAGE_READY = "ready"
        val MESSAGE_ACK = "ack"
        val MESSAGE_TRANSFER_STATE: String = "transfer_state"
        val MESSAGE_TRANSFER_END: String = "transfer_end"
    }
}
