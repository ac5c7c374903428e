/*
 * Translates between two message models: integer-typed WebsocketMessage objects that carry a whole
 * TransferTransaction, and string-typed SocketMessage objects that carry a flat list of
 * WindowsCategory. The mapping is not one-to-one, because in two places two websocket codes
 * collapse into one socket type, so a round trip can change the code. Socket types with no case
 * fall back to the identity code. Categories are converted element by element in each direction,
 * and the outgoing transaction is rebuilt from a category-only clone.
 */
package com.privoria.phone2phone.communication.messageFactories

import com.privoria.phone2phone.communication.enums.WebsocketMessageType
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.WindowsCategory
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.sdk.getSortId

open class MessageConverter {
    companion object {
        fun ConvertWebsocketMessageToSocketMessage(websocketMessage: WebsocketMessage): SocketMessage {
            val resultMessage = SocketMessage()
            val categories = ArrayList<WindowsCategory>()
            // Sorts the incoming transaction's categories in place, so the caller's
            // WebsocketMessage is changed too; the sort runs only when there are at least two.
            if (websocketMessage.transaction.categories.size > 1)
                websocketMessage.transaction.categories.sortBy { it.categoryType.getSortId() }
            websocketMessage.transaction.categories.forEach { cat ->
                categories.add(WindowsCategory(cat))
            }
            resultMessage.categories = categories
            // The same map is shared, not copied, so later edits to either message's parameters
            // show in both.
            resultMessage.parameters = websocketMessage.parameters
            // Codes 1 and 2 both become categories, and 12 and 13 both become transfer_end; for
            // example a canceled message (12) converted here and back through
            // ConvertSocketMessageToWebsocketMessage arrives as ended (13).
            when (websocketMessage.type) {
                WebsocketMessageType.MESSAGE_DEVICE_IDENTITY.intValue -> resultMessage.type = SocketMessage.MESSAGE_IDENTITY
                WebsocketMessageType.MESSAGE_DEVICE_DATAS.intValue,
                WebsocketMessageType.MESSAGE_DEVICE_CAPABILITIES.intValue -> resultMessage.type = SocketMessage.MESSAGE_CATEGORIES
                WebsocketMessageType.MESSAGE_TRANSACTION_START.intValue -> resultMessage.type = SocketMessage.MESSAGE_START
                WebsocketMessageType.MESSAGE_TRANSACTION_STATE.intValue -> resultMessage.type = SocketMessage.MESSAGE_TRANSFER_STATE
                WebsocketMessageType.MESSAGE_TRANSACTION_CANCELED.intValue,
                WebsocketMessageType.MESSAGE_TRANSACTION_ENDED.intValue -> resultMessage.type = SocketMessage.MESSAGE_TRANSFER_END
                WebsocketMessageType.MESSAGE_FILES_READY.intValue -> resultMessage.type = SocketMessage.MESSAGE_READY
                // Category-ended (21) and any code not listed leave type at the initial value set
                // in SocketMessage.
                WebsocketMessageType.MESSAGE_CATEGORY_ENDED.intValue -> {
                }
            }

            return resultMessage
        }

        fun ConvertSocketMessageToWebsocketMessage(transaction: TransferTransaction, socketMessageWrapper: SocketMessageWrapper): WebsocketMessage {
            // The starting value doubles as the fallback: socket types without a case below, such
            // as infos, context or ack, are sent as device identity (0).
            var wsMessageType = WebsocketMessageType.MESSAGE_DEVICE_IDENTITY
            val socketMessage = socketMessageWrapper.socketMessage
            when (socketMessage.type) {
                SocketMessage.MESSAGE_IDENTITY -> wsMessageType = WebsocketMessageType.MESSAGE_DEVICE_IDENTITY
                SocketMessage.MESSAGE_CATEGORIES -> wsMessageType = WebsocketMessageType.MESSAGE_DEVICE_DATAS
                SocketMessage.MESSAGE_START -> wsMessageType = WebsocketMessageType.MESSAGE_TRANSACTION_START
                SocketMessage.MESSAGE_TRANSFER_STATE -> wsMessageType = WebsocketMessageType.MESSAGE_TRANSACTION_STATE
                SocketMessage.MESSAGE_TRANSFER_END -> wsMessageType = WebsocketMessageType.MESSAGE_TRANSACTION_ENDED
                SocketMessage.MESSAGE_READY -> wsMessageType = WebsocketMessageType.MESSAGE_FILES_READY
            }
            val wsMessage = WebsocketMessage(wsMessageType.intValue)
            // A null parameters map is skipped, leaving the new message's own empty map in place.
            socketMessage.parameters?.let { wsMessage.parameters = it }
            // The clone is made from the caller's transaction, and its categories are replaced
            // further down by the received ones.
            wsMessage.transaction = transaction.cloneWithCategoriesOnly()
            // use the received categories to complete the transaction categories
            val categories = ArrayList<AppCategory>()
            // Received categories keep the socket message's order; unlike the opposite direction,
            // no sort by getSortId is done.
            socketMessage.categories.forEach { cat -> categories.add(cat.toAppCategory()) }
            // When the wrapper has an identity, it overwrites both identity and sourceIdentity of
            // the cloned transaction; when absent, both keep what the clone holds.
            socketMessageWrapper.identity?.let {
                wsMessage.transaction.identity = it
                wsMessage.transaction.sourceIdentity = it
            }
            wsMessage.transaction.categories = categories


            return wsMessage
        }
    }

}
