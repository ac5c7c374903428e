/*
 * A transaction of type TRANSFER whose state machine starts in the device-setup state.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.transactions.TransferTransaction

class Transfer(identity: Identity) : TransferTransaction(TransferTransaction.TransactionType.TRANSFER) {
    init {
        state = DevicesSetupTransferState()
    }
}
