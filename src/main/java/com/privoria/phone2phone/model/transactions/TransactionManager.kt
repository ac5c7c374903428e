/*
 * Holds the current TransferTransaction and drives it through state changes, cancellation and
 * protocol teardown. goNextStateAndDoAction advances a transaction's state object only when that
 * state allows it. updateExistingTransaction replaces the held transaction with a new instance,
 * carrying over the identities, dates, credentials, state, UI callbacks and protocol managers so
 * the live connections stay attached. cleanOpenedProtocols closes client or server sides according
 * to the device role.
 */
package com.privoria.phone2phone.model.transactions

import android.content.Context

import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.utils.LogUtils

object TransactionManager {
    /**
     * Read app-wide, including by TransactionError.getDialogType. A reference taken earlier may no
     * longer be the held one after updateExistingTransaction.
     */
    var transaction: TransferTransaction = TransferTransaction()

    fun goNextStateAndDoAction(transaction: TransferTransaction, context: Context) {
        // The order matters: tearDown runs on the old state, then the state is replaced, then
        // doAction runs on the new one. If canGoNextState is false, nothing happens.
        if (transaction.state.canGoNextState()) {
            transaction.state.tearDown(transaction)
            transaction.state = transaction.state.nextState()
            transaction.state.doAction(transaction, context)
        }
    }

    /**
     * Marks both the held and the passed transaction canceled, since they may be different
     * instances. The cancel action runs only against the held one, while the error dialog comes
     * from the passed one and is shown at most once.
     */
    fun cancelTransaction(transaction: TransferTransaction, context: Context, sendMessageToOtherDevice: Boolean) {
        LogUtils().d("-------------CANCEL TRANSACTION-----------------")
        this.transaction.isCanceled = true
        transaction.isCanceled = true
        this.transaction.state.doCancelAction(this.transaction,context,sendMessageToOtherDevice)
        transaction.error?.displayDialog(transaction)
    }

    fun cleanOpenedProtocols(transaction: TransferTransaction) {
        LogUtils().d()
        // Failures are logged and swallowed, so a close that throws skips the remaining closes in
        // that branch.
        try {
            // TARGET closes the client sides and SOURCE closes the server sides. Both stop
            // pairing, and any other role closes nothing.
            when (transaction.identity.type) {
                Identity.DeviceType.TARGET -> {
                    transaction.sharingManager?.closeClient()
                    transaction.communicationManager?.closeClient()
                    transaction.pairingManager?.stop()
                }
                Identity.DeviceType.SOURCE -> {
                    transaction.sharingManager?.closeServer()
                    transaction.communicationManager?.closeServer()
                    transaction.pairingManager?.stop()
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            LogUtils().e("error when trying to close protocols ${e.message}, $e")
        }
    }

    // la fonction qui update la transaction actuelle avec celle qu'on a reçu

    @Synchronized
    fun updateExistingTransaction(transaction: TransferTransaction,keepCategories : Boolean = false): TransferTransaction {
        // Optional fields copy over only when set on the held transaction, so a null there keeps
        // the incoming value. For example, a held token of null leaves the incoming token in
        // place.
        if (this.transaction.sourceIdentity != null)
            transaction.sourceIdentity = this.transaction.sourceIdentity
        if (this.transaction.targetIdentity != null)
            transaction.targetIdentity = this.transaction.targetIdentity
        if (this.transaction.daoActeId != null)
            transaction.daoActeId = this.transaction.daoActeId
        if (this.transaction.endDate != null)
            transaction.endDate = this.transaction.endDate
        if (this.transaction.startDate != null)
            transaction.startDate = this.transaction.startDate
        if (this.transaction.token != null)
            transaction.token = this.transaction.token
        if (this.transaction.udid != null)
            transaction.udid = this.transaction.udid
        if (this.transaction.idAccess != null)
            transaction.idAccess = this.transaction.idAccess
        // Runtime objects are always taken from the held transaction, even when they are null, so
        // the managers and UI callbacks survive the swap.
        transaction.state = this.transaction.state
        transaction.identity = this.transaction.identity
        transaction.ihmActions = this.transaction.ihmActions
        transaction.ihmTargetActions = this.transaction.ihmTargetActions
        transaction.ihmSourceActions = this.transaction.ihmSourceActions
        transaction.backupController = this.transaction.backupController
        transaction.restoreController = this.transaction.restoreController
        transaction.communicationManager = this.transaction.communicationManager
        transaction.connectionInfos = this.transaction.connectionInfos
        transaction.sharingManager = this.transaction.sharingManager
        transaction.pairingManager = this.transaction.pairingManager
        // Without keepCategories, the categories come from the incoming transaction.
        if(keepCategories){
            transaction.categories = this.transaction.categories
        }
        // The incoming instance becomes the held one and is returned. @Synchronized locks on
        // TransactionManager, so concurrent updates do not interleave.
        this.transaction = transaction
        return transaction
    }

     /**
      * Clears lastTransferDate only on the categories of the held transaction.
      */
     fun removeAllCategoriesDate(){
        transaction.categories.forEach {
            it.lastTransferDate = null
        }
    }
}
