/*
 * Builds the messages exchanged over the websocket: each companion factory pairs one
 * WebsocketMessageType code with a TransferTransaction, and toJson serializes the result with the
 * Gson instance held in GlobalUtils. The transaction is stored by reference, not copied, so
 * changes made to it after a message is built appear when that message is serialized.
 */
package com.privoria.phone2phone.communication.messageFactories

import com.privoria.phone2phone.communication.enums.WebsocketMessageType
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.GlobalUtils
import com.google.gson.annotations.Expose

open class WebsocketMessage(type: Int) {
    companion object {
        var messageId = 0
        fun deviceIdentityMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_DEVICE_IDENTITY.intValue, transferTransaction)
        }

        fun deviceDataMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_DEVICE_DATAS.intValue, transferTransaction)
        }

        fun deviceCapabilitiesMessage(transferTransaction: TransferTransaction) : WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_DEVICE_CAPABILITIES.intValue, transferTransaction)
        }

        fun transactionStartMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_TRANSACTION_START.intValue, transferTransaction)
        }

        fun transactionStateMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_TRANSACTION_STATE.intValue, transferTransaction)
        }

        fun filesReadyMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_FILES_READY.intValue, transferTransaction)
        }

        fun transactionCanceledMessage(transferTransaction: TransferTransaction) : WebsocketMessage {
            return WebsocketMessage(WebsocketMessageType.MESSAGE_TRANSACTION_CANCELED.intValue, transferTransaction)
        }

        fun transactionEndedMessage(transferTransaction: TransferTransaction): WebsocketMessage {
            val message = WebsocketMessage(WebsocketMessageType.MESSAGE_TRANSACTION_ENDED.intValue, transferTransaction)
            // Only the ended message gets a parameter: is_ok, the string form of
            // getResultForWindowsPhone(); the canceled message above carries none.
            message.parameters.put("is_ok", transferTransaction.getResultForWindowsPhone().toString())
            return message
        }
    }

    @Expose
    val type: Int = type
    @Expose
    var id: Int = 0
    @Expose
    var parameters: HashMap<String, String> = HashMap()
    @Expose
    var transaction: TransferTransaction = TransferTransaction()

    /**
     * Every companion factory uses this constructor; the primary one alone leaves a fresh empty
     * TransferTransaction in place.
     */
    constructor(type: Int, transaction: TransferTransaction) : this(type) {
        this.transaction = transaction
    }

    fun toJson(): String {
        return GlobalUtils.gsonBuilder.toJson(this)
    }

    override fun toString(): String {
        // Turns the integer back into its enum entry for logs; a code with no matching entry
        // prints as null.
        return "WebsocketMessage(type=${WebsocketMessageType.values().firstOrNull { it.intValue == type }}, transaction=$transaction, id=$id)"
    }


}
