/*
 * Routes incoming transfer messages to three optional listeners, one for each phase of a
 * transaction: device setup, setting up, and in progress. Raw text is parsed with Gson into a
 * WebsocketMessage and then dispatched by its integer type. If the text cannot be parsed but is
 * framed with <EOF> and holds an "identity" key, the peer is treated as incompatible, and a
 * transaction carrying an error is sent to the device setup listener. Cancellations are routed by
 * the state of the shared TransactionManager transaction, not by anything in the message itself.
 */
package com.privoria.phone2phone.communication

import com.privoria.phone2phone.communication.enums.WebsocketMessageType
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.google.gson.JsonSyntaxException

import org.json.JSONException
import org.json.JSONObject

object MessageManager {
    /**
     * Each listener is a plain nullable field. While a field is null, the messages meant for that
     * phase are dropped without notice.
     */
    var deviceSetupEventListener: DeviceSetupEventListener? = null
    var settingUpEventListener: SettingUpEventListener? = null
    var inProgressEventListener: InProgressEventListener? = null

    private var wrapperId = 0

    /**
     * A null message is ignored.
     */
    fun treatMessage(websocketMessage: WebsocketMessage?) {
        websocketMessage?.let { manageReceivedMessage(it) }
    }

    /**
     * If Gson returns null, for example for empty input, nothing is dispatched. Only
     * JsonSyntaxException is caught here; any other exception reaches the caller.
     */
    fun treatMessage(dataReceived: String) {
        try {
            val websocketMessage =
                    GlobalUtils.gsonBuilder.fromJson(dataReceived, WebsocketMessage::class.java)
            websocketMessage?.let { manageReceivedMessage(it) }
        } catch (exception: JsonSyntaxException) {
            // A message that can't be parsed but carries an identity comes from an incompatible device
            if(dataReceived.contains("<EOF>")) {
                // Every marker is removed, so for example '{"identity":{}}<EOF>' becomes
                // '{"identity":{}}'.
                val cleanString = dataReceived.replace("<EOF>", "")
                // Text that is still not valid JSON once cleaned is ignored.
                val dataJsonObject = try { JSONObject(cleanString) } catch (e: JSONException) { return }
                if (dataJsonObject.has("identity")) {
                    val transferTransaction = TransferTransaction()
                    val transactionError =
                        TransactionError(TransactionError.ErrorCode.ERROR_INCOMPATIBLE_MESSAGE_RECEIVED)
                    transferTransaction.error = transactionError
                    transferTransaction.identity = Identity()

                    // The OS is chosen by looking for the substring "ios" anywhere in the raw
                    // text, including inside other fields, and "android" is assumed otherwise.
                    if (dataReceived.contains("ios")) {
                        transferTransaction.identity.os = "ios"
                    } else {
                        transferTransaction.identity.os = "android"
                    }

                    // When the current transaction's identity is SOURCE, the unknown peer is
                    // recorded as the target; otherwise it is recorded as the source.
                    if(TransactionManager.transaction.identity.type == Identity.DeviceType.SOURCE)
                        transferTransaction.targetIdentity = transferTransaction.identity
                    else
                        transferTransaction.sourceIdentity = transferTransaction.identity

                    deviceSetupEventListener?.onIdentityReceived(transferTransaction)
                }
            }
        }
    }

    // Message Responses

    private fun manageReceivedMessage(websocketMessage: WebsocketMessage) {
        // Transaction state messages are logged at trace level, and all other messages at debug
        // level.
        if (websocketMessage.type != WebsocketMessageType.MESSAGE_TRANSACTION_STATE.intValue)
            LogUtils().d(websocketMessage.toString())
        else LogUtils().trace(websocketMessage.toString())

        // A type that matches none of the branches is ignored.
        when (websocketMessage.type) {
            WebsocketMessageType.MESSAGE_DEVICE_IDENTITY.intValue -> {
                deviceSetupEventListener?.onIdentityReceived(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_DEVICE_DATAS.intValue -> {
                // The parameter must be a String, otherwise the cast throws. "true" in any letter
                // case gives true and any other text gives false, and the value is applied only
                // when sourceIdentity is not null.
                if(websocketMessage.parameters["mode_vcard"] != null)
                    websocketMessage.transaction.sourceIdentity?.supportVCard = (websocketMessage.parameters["mode_vcard"] as String).toBoolean()
                settingUpEventListener?.onDeviceDataReceived(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_DEVICE_CAPABILITIES.intValue -> {
                if(websocketMessage.parameters["mode_vcard"] != null)
                    websocketMessage.transaction.sourceIdentity?.supportVCard = (websocketMessage.parameters["mode_vcard"] as String).toBoolean()
                settingUpEventListener?.onDeviceCapabilitiesReceived(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_TRANSACTION_START.intValue -> {
                settingUpEventListener?.onTransactionStart(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_TRANSACTION_STATE.intValue -> {
                inProgressEventListener?.onTransactionState(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_TRANSACTION_CANCELED.intValue -> {
                // The cancellation goes to the listener of the phase the shared transaction is in
                // now; in any other state it is dropped.
                when (TransactionManager.transaction.state.getStateType()) {
                    TransactionState.TransactionStateType.DEVICES_SETUP -> {
                        deviceSetupEventListener?.onTransactionCanceled(websocketMessage.transaction)
                    }
                    TransactionState.TransactionStateType.SETTING_UP -> {
                        settingUpEventListener?.onTransactionCanceled(websocketMessage.transaction)
                    }
                    TransactionState.TransactionStateType.IN_PROGRESS -> {
                        inProgressEventListener?.onTransactionCanceled(websocketMessage.transaction)
                    }
                    else -> {} // Nothing to do
                }
            }
            WebsocketMessageType.MESSAGE_TRANSACTION_ENDED.intValue -> {
                inProgressEventListener?.onTransactionEnded(websocketMessage.transaction)
            }
            WebsocketMessageType.MESSAGE_FILES_READY.intValue -> {
                inProgressEventListener?.onMessageFilesReadyReceived(websocketMessage.transaction)
            }
        }
    }

    /**
     * Implemented by the screen that pairs the devices.
     */
    interface DeviceSetupEventListener {
        fun onIdentityReceived(transferTransaction: TransferTransaction)

        fun onTransactionCanceled(transferTransaction: TransferTransaction)
    }

    /**
     * Implemented by the screen that exchanges device data and starts the transfer.
     */
    interface SettingUpEventListener {
        fun onDeviceDataReceived(transferTransaction: TransferTransaction)

        fun onDeviceCapabilitiesReceived(transferTransaction: TransferTransaction)

        fun onTransactionStart(transferTransaction: TransferTransaction)

        fun onTransactionCanceled(transferTransaction: TransferTransaction)
    }

    /**
     * Implemented by the screen that follows a running transfer.
     */
    interface InProgressEventListener {
        fun onTransactionState(transferTransaction: TransferTransaction)

        fun onTransactionEnded(transferTransaction: TransferTransaction)

        fun onMessageFilesReadyReceived(transferTransaction: TransferTransaction)

        fun onErrorReceived(transferTransaction: TransferTransaction)

        fun onTransactionCanceled(transferTransaction: TransferTransaction)
    }
}
