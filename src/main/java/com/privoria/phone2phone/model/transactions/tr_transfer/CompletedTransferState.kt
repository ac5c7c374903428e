package com.privoria.phone2phone.model.transactions.tr_transfer

import android.content.Context

import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.flavorclasses.EventsManagerParent
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_parents.CompletedParentState
import com.privoria.phone2phone.transferprotocoles.wifimanager.WificonnectionManager
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.worker.WorkerHelper
import com.privoria.sdk.backuprestore.CategoryType

import org.jetbrains.anko.doAsync

/**
 * Completed screen view state (end screen)
 */
class CompletedTransferState : CompletedParentState(), TransactionState {

    /**
     * Rebinds this state to a transaction without running doAction, and returns itself so calls
     * can be chained.
     */
    fun onInstanceState(transaction: TransferTransaction): CompletedTransferState {
        this.currentTransferTransaction = transaction
        return this
    }

    /**
     * Do action: keep the performed categories, display the summary and queue the end jobs
     */
    override fun doAction(transaction: TransferTransaction, context: Context) {
        LogUtils().d()

        // Clean app directory
        FileUtils.cleanAppFolder()

        // Update transaction on caller instance
        this.currentTransferTransaction = transaction
        // Only categories the user selected and that held at least one element are kept, so the
        // recap table, the SMS check and the saved acte all see the same reduced list.
        currentTransferTransaction.categories = currentTransferTransaction.categories.filter { x -> x.selection && x.count != 0 }.toMutableList()

        // Save context
        this.context = context

        // Hide all elements
        transaction.ihmActions.hideAllElements()
        // Any dialog still open from the in-progress screen is closed before the error or SMS
        // dialogs below may be shown.
        transaction.ihmActions.hideDialog()

        // Close opened protocol
        TransactionManager.cleanOpenedProtocols(transaction)

        // Debug recap
        displayRecap()

        // Bubble chat
        if (currentTransferTransaction.getResult() && !currentTransferTransaction.isCanceled)
            // A success bubble needs both a positive result and no cancel; a cancel always wins
            // over the result.
            transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_SUCCEED)
        else if (!currentTransferTransaction.isCanceled) // failed and not canceled
            transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_FAILED)
        else // canceled
            transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_CANCELED)

        // ******************** Display error dialog (if necessary) ********************
        transaction.error?.apply {
            // Display dialog if not error on source/target app
            if (code !== TransactionError.ErrorCode.ERROR_SOURCE_APP_ENCOUNTERED_ERROR && code !== TransactionError.ErrorCode.ERROR_TARGET_APP_ENCOUNTERED_ERROR) {
                // Get error dialog to display
                displayDialog(currentTransferTransaction)
            }
        }
        // ******************** -------------------------------------------------------


        if (transaction.identity.type == Identity.DeviceType.SOURCE) {

            // Screen view tag
            TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_TRANSFERT_FIN)

            // Draw summary table
            currentTransferTransaction.ihmActions.displayDataTable(CategoriesTable.CategoriesTableType.RECAP_EMITTER, currentTransferTransaction)
        }
        else {

            // Screen view tag
            TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_TRANSFERT_FIN)

            // Draw summary table
            currentTransferTransaction.ihmActions.displayDataTable(CategoriesTable.CategoriesTableType.RECAP_RECEIVER, currentTransferTransaction)

            // Check if sms category selected
            val listOfCategory = currentTransferTransaction.categories.filter { x -> x.categoryType == CategoryType.SMS }

            // Notify user to change sms default app
            if (listOfCategory.any()) {
                // Only the receiver gets this prompt, because restoring SMS there required this
                // app to become the default SMS app.
                currentTransferTransaction.ihmActions.displayDialog(DialogTypes.RESTORE_SMS_DEFAULT_APP)
            }

            // Reinstate configuration (when WiFi direct)
            if(currentTransferTransaction.connectionInfos.isWifiDirect) {
                // The listener is empty, so nothing waits for or reacts to the outcome of
                // restoring the WiFi configuration.
                currentTransferTransaction.pairingManager?.restoreConfig(object : WificonnectionManager.WifiConnectionListener{})
            }

            // Async save end date time on database and queue API job
            doAsync {

                // The end date is set inside the async block, just before the database update, so
                // the saved row carries it.
                currentTransferTransaction.endDate = GlobalUtils.getFormattedDateString()

                // Save transaction on Database
                ActeTransferDAOHelper.update(context, currentTransferTransaction)

                // Add API job to queue
                WorkerHelper.addApiJobToQueue(currentTransferTransaction)
            }
        }

        // Add log event to queue
        doAsync {
            // Add log to queue if failed or canceled
            if (currentTransferTransaction.isCanceled || !currentTransferTransaction.getResult())
                // Successful transfers queue no log job; only failed or canceled ones do.
                WorkerHelper.addLogJobToQueue(currentTransferTransaction)
        }

        // Transfer ended log
        LogUtils().d("-------------TRANSACTION ENDED-----------------")
    }

    /**
     * On quit button click
     */
    fun onButtonQuitClick() {
        currentTransferTransaction.ihmActions.doEventManagerAction(EventsManagerParent.EventManagerActions.TRANSFER_END_QUIT_CLICK)
    }

    /**
     * The protocols of the stored transaction are closed, not those of the argument; they differ
     * only if doAction has not run for it.
     */
    override fun doCancelAction(transaction: TransferTransaction, context: Context, sendMessageToOtherDevice: Boolean) {
        LogUtils().d()

        // Close opened protocol
        TransactionManager.cleanOpenedProtocols(currentTransferTransaction)

        // Tear down transaction
        tearDown(transaction)
    }

    /**
     * Completed is terminal: the next state is another completed state, and canGoNextState returns
     * false anyway.
     */
    override fun nextState(): TransactionState {
        return CompletedTransferState()
    }

    override fun previousState(): TransactionState {
        // Kept for the interface only; canReturnPreviousState returns false, so this is not meant
        // to be followed.
        return InProgressTransferState()
    }

    override fun getStringValue(): String {
        return getStateType().toString()
    }

    override fun getStateType(): TransactionState.TransactionStateType {
        return TransactionState.TransactionStateType.COMPLETED_TRANSFER
    }

    /**
     * Display states for each category
     */
    private fun displayRecap() {

        // Transaction recap
        LogUtils().d("****************************** Transaction resume ******************************")
        LogUtils().d("result is ${currentTransferTransaction.getResult()}, cancel transaction : ${currentTransferTransaction.isCanceled}")


        // Runs after the filter in doAction, so unselected or empty categories are absent from
        // this recap.
        for (category in currentTransferTransaction.categories.iterator()) {
            LogUtils().d("Category ${category.categoryType} ( ${category.count}) , selected ${category.selection}. Result is ${category.getResult()}, nbFailed is ${category.nbElementFailed}, nbPerformed is ${category.nbElementPerformed}")
        }
        LogUtils().d("**************************** End Transaction resume ****************************")
    }

    /**
     * Test if can go to the next state
     * Go further impossible on end phase
     */
    override fun canGoNextState(): Boolean {
        return false
    }

    /**
     * return true if possible to return to the previous state
     * For competed transfer, return false
     */
    override fun canReturnPreviousState(): Boolean {
        return false
    }

    /**
     * Nothing to release here; doCancelAction relies on protocols being closed just before.
     */
    override fun tearDown(transaction: TransferTransaction) {
    }
}
