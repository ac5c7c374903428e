/*
 * Wraps a transfer error code and turns it into the dialog shown to the user, at most once per
 * error instance. getDialogType reads the transaction held by TransactionManager, not a passed
 * one, to pick between the two version dialogs by the local device role. displayDialog sets the
 * shown flag before handing that dialog type to the given transaction's ihmActions.
 */
package com.privoria.phone2phone.model.transactions

import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.enums.DialogTypes

class TransactionError(
        val code: ErrorCode
) {
    /**
     * Set by displayDialog so this error instance raises its dialog only once; nothing here resets
     * it.
     */
    var hasBeenShowed: Boolean = false

    /**
     * Codes are grouped by hundreds: 1xx space, 2xx connectivity, 3xx version, 4xx list download,
     * 5xx app state and 6xx messages.
     */
    enum class ErrorCode(val intValue: Int) {
        ERROR_NOT_ENOUGH_SPACE_ON_TARGET(100),
        ERROR_NOT_ENOUGH_SPACE_ON_SOURCE(101),
        ERROR_CONNECTION_LOST(200),
        ERROR_CONNECTION_RESET(201),
        ERROR_PAIRING_FAILED(202),
        ERROR_WIFI_NOT_CONNECTED(203),
        ERROR_WIFI_DIRECT_FAILED(204),
        ERROR_VERSION_NOT_COMPATIBLE_SOURCE(300),
        ERROR_VERSION_NOT_COMPATIBLE_TARGET(301),
        ERROR_DOWNLOAD_LIST_FAILED(400),
        APP_CLOSED(500),
        ERROR_TARGET_APP_ENCOUNTERED_ERROR(510),
        ERROR_SOURCE_APP_ENCOUNTERED_ERROR(511),
        ERROR_INCOMPATIBLE_MESSAGE_RECEIVED(600)
    }

    /**
     * Several codes share a dialog. For example, both space codes give ERROR_NOT_ENOUGHT_SPACE,
     * and ERROR_WIFI_DIRECT_FAILED reuses PAIRING_FAILED.
     */
    fun getDialogType(): DialogTypes {
        val transaction = TransactionManager.transaction
        return when (code) {
            ErrorCode.ERROR_NOT_ENOUGH_SPACE_ON_TARGET -> DialogTypes.ERROR_NOT_ENOUGHT_SPACE
            ErrorCode.ERROR_NOT_ENOUGH_SPACE_ON_SOURCE -> DialogTypes.ERROR_NOT_ENOUGHT_SPACE
            ErrorCode.ERROR_CONNECTION_LOST -> DialogTypes.CONNECTION_LOST
            ErrorCode.ERROR_CONNECTION_RESET -> DialogTypes.RETRY_CONNECTION
            ErrorCode.ERROR_PAIRING_FAILED -> DialogTypes.PAIRING_FAILED
            ErrorCode.ERROR_WIFI_NOT_CONNECTED -> DialogTypes.WIFI_NOT_CONNECTED
            ErrorCode.ERROR_DOWNLOAD_LIST_FAILED -> DialogTypes.DOWNLOAD_LIST_FAILED
            // The result flips with the local role. A SOURCE device gets INCOMPATIBLE_VERSION_OLD
            // for this code and a TARGET device gets INCOMPATIBLE_VERSION_NEW. The TARGET code
            // below is the mirror image.
            ErrorCode.ERROR_VERSION_NOT_COMPATIBLE_SOURCE -> {
                if (transaction.identity.type == Identity.DeviceType.SOURCE) DialogTypes.INCOMPATIBLE_VERSION_OLD else DialogTypes.INCOMPATIBLE_VERSION_NEW
            }
            ErrorCode.ERROR_VERSION_NOT_COMPATIBLE_TARGET -> {
                if (transaction.identity.type == Identity.DeviceType.SOURCE) DialogTypes.INCOMPATIBLE_VERSION_NEW else DialogTypes.INCOMPATIBLE_VERSION_OLD
            }
            ErrorCode.ERROR_WIFI_DIRECT_FAILED -> DialogTypes.PAIRING_FAILED
            ErrorCode.APP_CLOSED -> DialogTypes.APP_KILL
            ErrorCode.ERROR_TARGET_APP_ENCOUNTERED_ERROR -> DialogTypes.APP_CRASH_TARGET
            ErrorCode.ERROR_SOURCE_APP_ENCOUNTERED_ERROR -> DialogTypes.APP_CRASH_SOURCE
            ErrorCode.ERROR_INCOMPATIBLE_MESSAGE_RECEIVED -> DialogTypes.INCOMPATIBLE_VERSION_OLD
        }
    }

    /**
     * The flag is set before the call, so a repeated call, such as from cancelTransaction, does
     * nothing even if the first display threw.
     */
    fun displayDialog(transaction: TransferTransaction) {
        if (!hasBeenShowed) {
            hasBeenShowed = true
            transaction.ihmActions.displayDialog(getDialogType())
        }
    }
}
