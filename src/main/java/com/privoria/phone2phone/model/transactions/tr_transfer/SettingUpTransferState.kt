/*
 * Runs the setting-up step of a phone-to-phone transfer, where the two devices swap device data
 * and capabilities and the user picks the categories to send. doAction must run first: it stores
 * the transaction and context, routes MessageManager events to this object, and watches the socket
 * for closure. The role then sets the first step: the source shows its instruction and sends its
 * device data, and the target shows its instruction and a data-selection dialog. The message
 * callbacks carry the exchange onward: device data is answered with capabilities, and capabilities
 * are intersected and shown for selection. Validation or a received start message moves the
 * transaction to the next state. A cancel flag, guarded by this object's lock, stops a closing
 * connection from starting a second cancellation.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import android.content.Context

import com.privoria.phone2phone.R
import com.privoria.phone2phone.communication.MessageManager
import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_parents.SettingUpParentState
import com.privoria.phone2phone.sdk.RestoreController
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.sdk.backuprestore.CategoryType

class SettingUpTransferState : SettingUpParentState(), TransactionState, MessageManager.SettingUpEventListener {
    /**
     * Set by doCancelAction and onTransactionCanceled, and read by the connection-closed callback,
     * always under this object's monitor, so that a socket closing after a cancel is ignored.
     */
    private var isTransactionCanceled = false

    override fun doAction(transaction: TransferTransaction, context: Context) {
        LogUtils().d("-------------START NEW TRANSACTION AS " + transaction.identity!!.type + "-----------------")
        // Later callbacks such as onButtonValidClick and the message events read these fields, so
        // they must not fire before doAction.
        currentTransferTransaction = transaction
        this.context = context

        // Incoming device-data, capability, start and cancel messages arrive through this
        // listener; tearDown clears it again.
        MessageManager.settingUpEventListener = this
        transaction.ihmActions?.hideDialog()
        transaction.ihmActions?.hideAllElements()

        val isWifiDirect = currentTransferTransaction.connectionInfos!!.isWifiDirect
        if (currentTransferTransaction.communicationManager != null) {
            currentTransferTransaction.communicationManager?.registerListener(object : P2PWebsocketManager.WebsocketEvents {
                // While setting up, a closed connection counts as a lost connection unless a
                // cancel was already recorded.
                override fun onConnectionClosed() {
                    LogUtils().d("Setting up => OnConnection Closed")
                    synchronized(this@SettingUpTransferState) {
                        if (isTransactionCanceled) {
                            // Leaves onConnectionClosed itself, so no error is set and no cancel
                            // is started.
                            return
                        }
                    }
                    // An already canceled transaction keeps its own error, and only the cancel is
                    // repeated.
                    if (!currentTransferTransaction.isCanceled) {
                        LogUtils().d()
                        currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_CONNECTION_LOST)
                    }
                    // Passes false because the link to the other device is gone.
                    TransactionManager.cancelTransaction(currentTransferTransaction, context, false)
                }
            })
        }

        // Any other identity type does nothing here beyond the setup above.
        when (currentTransferTransaction.identity!!.type) {
            Identity.DeviceType.SOURCE -> {
                currentTransferTransaction.ihmActions?.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_SOURCE_SELECT_DATA)
                currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity!!.type,
                        WebsocketMessage.deviceDataMessage(currentTransferTransaction))
            }
            Identity.DeviceType.TARGET -> {
                currentTransferTransaction.ihmActions?.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TARGET_SELECT_DATA)
                currentTransferTransaction.ihmActions?.displayDialog(DialogTypes.DATA_SELECTION_CREATION)
            }
            else -> {
            }
        }
    }

    override fun tearDown(transaction: TransferTransaction) {
        MessageManager.settingUpEventListener = null
    }

    override fun doCancelAction(transaction: TransferTransaction, context: Context, sendMessageToOtherDevice: Boolean) {
        LogUtils().d()
        // The flag is raised before the protocols are cleaned, so a connection-closed event that
        // arrives afterwards returns early.
        synchronized(this@SettingUpTransferState) {
            isTransactionCanceled = true
        }
        currentTransferTransaction.ihmActions?.hideDialog()
        if (sendMessageToOtherDevice) {
            currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity!!.type,
                    WebsocketMessage.transactionCanceledMessage(TransactionManager.transaction))
        }
        TransactionManager.cleanOpenedProtocols(currentTransferTransaction)
        tearDown(transaction)
        transaction.ihmActions?.backToMainMenu()
    }

    /**
     * Copies the categories picked in the source table into the transaction and turns each filter
     * into a string, with an empty string when there is no filter, then stores the transaction.
     * When there are no source actions or no table, the categories stay as they were and the start
     * message is still sent.
     */
    fun onButtonValidClick() {
        TagHelper.addingLogEvent(context.getString(R.string.common_validate))
        val sourceActions = currentTransferTransaction.ihmSourceActions
        if (sourceActions != null) {
            val categoriesTable = sourceActions.onCategoriesSelected()
            if (categoriesTable != null) {
                currentTransferTransaction.categories = categoriesTable.getSelectedCategories().toMutableList()
                for (cat in currentTransferTransaction.categories) {
                    val filter = cat.filter
                    if (filter == null) {
                        cat.filterValue = ""
                    } else {
                        cat.filterValue = filter.filter.toString()
                    }
                }
                TransactionManager.updateExistingTransaction(currentTransferTransaction)
            }
        }
        // The start message goes out before the local state advances, so the other device can
        // follow through onTransactionStart.
        currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity!!.type,
                WebsocketMessage.transactionStartMessage(currentTransferTransaction))
        TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
    }

    /**
     * Takes the source identity and udid from the received data, asks the local RestoreController
     * for capabilities, and marks those that succeeded in an earlier transfer with that transfer's
     * end date. It then sends the capabilities back.
     */
    override fun onDeviceDataReceived(transferTransaction: TransferTransaction) {
        LogUtils().d()
        currentTransferTransaction.sourceIdentity = transferTransaction.sourceIdentity
        currentTransferTransaction.udid = transferTransaction.udid
        if (!checkIfVersionIsCompatible()) {
            currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_VERSION_NOT_COMPATIBLE_SOURCE)
            TransactionManager.cancelTransaction(currentTransferTransaction, context, true)
            return
        }
        /* CAPABILITY API */
        val restoreController = RestoreController(context)
        currentTransferTransaction.restoreController = restoreController
        // For a Windows Phone source, the list is cut down to the types the source reported, and
        // counts and sizes come from the source.
        var capabilities: MutableList<AppCategory> = restoreController.queryCapabilities()
        if (currentTransferTransaction.isWindowsPhoneAsSource) {
            capabilities = convertCapabilitiesForWindowsPhone(transferTransaction.categories, capabilities)
        }
        // The capabilities are written into the received transaction object, which is the one sent
        // back. The categories of currentTransferTransaction are left unchanged.
        transferTransaction.categories = capabilities

        val id = transferTransaction.sourceIdentity
        var dao: ActeTransfer? = null
        val imei = id?.imei
        // Without an IMEI there is no history lookup, so no category gets a lastTransferDate.
        if (imei != null) {
            dao = ActeTransferDAOHelper.getActeByUniqueId(context, imei)
        }
        val daoCategories = dao?.categories
        if (dao != null && daoCategories != null) {
            // Only categories stored with a true result count. They are matched by comparing the
            // stored type string with the category type's toString.
            val succeedCat = daoCategories.filter { t -> t.result == true }
            for (categorie in succeedCat) {
                val posCat = transferTransaction.categories.indexOfFirst {
                    it.getCategoryType().toString() == categorie.type
                }
                if (posCat != -1) {
                    // Every matched category gets the same date, the record's dateFin.
                    transferTransaction.categories[posCat].lastTransferDate = dao.dateFin
                }
            }
        }
        currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity!!.type,
                WebsocketMessage.deviceCapabilitiesMessage(transferTransaction))
    }

    //TODO Check In the BackupRestore SDK if the two devices are compatible
    private fun checkIfVersionIsCompatible(): Boolean {
        LogUtils().d()
        return true
    }

    /**
     * Keeps only the target categories whose type also appears in the source list, in target
     * order, and changes those target objects in place. Example: a per-item restoration time of 2
     * and a source count of 50 give an estimatedDuration of 100. Transfer time is set only for
     * media categories.
     */
    private fun convertCapabilitiesForWindowsPhone(sourceCategories: List<AppCategory>,
                                                   targetCategories: List<AppCategory>): MutableList<AppCategory> {
        LogUtils().d()
        val resultCategoriesList = ArrayList<AppCategory>()
        for (targetCategory in targetCategories) {
            val sourceCat = sourceCategories.firstOrNull {
                it.getCategoryType() == targetCategory.getCategoryType()
            }
            if (sourceCat != null) {
                targetCategory.count = sourceCat.count
                targetCategory.estimatedDuration = targetCategory.estimatedTimeForRestoration * targetCategory.count
                targetCategory.size = sourceCat.size
                if (targetCategory.isMediaCategory()) {
                    targetCategory.estimatedTimeForTransfer = FileUtils.getTimeToTransferFiles(sourceCat.size)
                }
                resultCategoriesList.add(targetCategory)
            }
        }
        return resultCategoriesList
    }

    /**
     * Keeps the local selection that the peer supports, saves it, and shows the selection table.
     * If any category other than wallpaper or MMS has an earlier transfer date, a dialog gets the
     * first such date and whether every such category has one.
     */
    override fun onDeviceCapabilitiesReceived(transferTransaction: TransferTransaction) {
        LogUtils().d()
        currentTransferTransaction.categories = intersectCategoriesAndUpdateEstimatedTime(currentTransferTransaction.categories, transferTransaction.categories)
        currentTransferTransaction = TransactionManager.updateExistingTransaction(currentTransferTransaction, true)
        currentTransferTransaction.ihmActions?.displayDataTable(CategoriesTable.CategoriesTableType.SELECTION_DATA, currentTransferTransaction)
        TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_SELECTION_DONNEES)
        val categories = currentTransferTransaction.categories.filter {
            it.getCategoryType() != CategoryType.WALLPAPER && it.getCategoryType() != CategoryType.ELEMNTS_MMS
        }
        if (categories.any { cat -> cat.lastTransferDate != null }) {
            TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_REPRISE_CONTEXTE)
            currentTransferTransaction.ihmActions?.displayDialog(DialogTypes.OLD_TRANSFER_EXISTS,
                    categories.firstOrNull { cat -> cat.lastTransferDate != null }?.lastTransferDate,
                    categories.all { cat -> cat.lastTransferDate != null })
        }
    }

    /**
     * The stored copy of the received transaction becomes current, and its start and end dates are
     * both set to now. A database record is inserted, and its id is kept only when the insert
     * returns one.
     */
    override fun onTransactionStart(transferTransaction: TransferTransaction) {
        LogUtils().d()
        currentTransferTransaction = TransactionManager.updateExistingTransaction(transferTransaction)
        currentTransferTransaction.startDate = GlobalUtils.getFormattedDateString()
        currentTransferTransaction.endDate = GlobalUtils.getFormattedDateString()
        val dateId = ActeTransferDAOHelper.insert(context, currentTransferTransaction)
        if (dateId != null)
            currentTransferTransaction.daoActeId = dateId.toLong()
        TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
    }

    override fun onTransactionCanceled(transferTransaction: TransferTransaction) {
        // The cancel came from the peer, so the flag blocks the closed-socket path and no cancel
        // message is sent back.
        synchronized(this@SettingUpTransferState) { isTransactionCanceled = true }
        TransactionManager.cancelTransaction(transferTransaction, context, false)
    }

    /**
     * Get compatibles selected categories to transfer and update the estimated time
     * for each `AppCategory`
     *
     * @param sourceCategories The list of user select categories.
     * @param targetCategories The list of all categories available on the target
     * device.
     * @return the intersection between the two lists.
     */
    fun intersectCategoriesAndUpdateEstimatedTime(sourceCategories: List<AppCategory>,
                                                  targetCategories: List<AppCategory>): MutableList<AppCategory> {
        LogUtils().d()
        val compatibleCategories = ArrayList<AppCategory>()
        for (userSelectedCategory in sourceCategories) {
            val compatibleCategory = targetCategories.firstOrNull {
                it.getCategoryType() == userSelectedCategory.getCategoryType()
            }
            if (compatibleCategory != null) {
                // Linked categories are looked up in the source list, so a linked type counts only
                // if the user also selected it.
                val linkedCategoryType = userSelectedCategory.getLinkedCategoryType()
                if (linkedCategoryType != null) {
                    for (linked in linkedCategoryType) {
                        val linkedCat = sourceCategories.firstOrNull { it.getCategoryType() == linked }
                        if (linkedCat != null) {
                            userSelectedCategory.linkedCategories.add(linkedCat)
                        }
                    }
                }
                // Linked totals are added to the selected category. For example, count 10 with a
                // linked count of 5 becomes 15.
                for (s in userSelectedCategory.linkedCategories) {
                    userSelectedCategory.count += s.count
                    userSelectedCategory.estimatedDuration += s.estimatedDuration
                    userSelectedCategory.size += s.size
                    userSelectedCategory.estimatedTimeForBackup += s.estimatedTimeForBackup
                }
                // The per-item restoration time comes from the target. For example, 0.5 times the
                // combined count of 15 gives an estimatedTimeForRestoration of 7.5.
                userSelectedCategory.estimatedTimeForOneRestoration = compatibleCategory.estimatedTimeForRestoration

                userSelectedCategory.estimatedTimeForRestoration = userSelectedCategory.estimatedTimeForOneRestoration * userSelectedCategory.count
                // A size of zero or less leaves estimatedTimeForTransfer unchanged.
                if (userSelectedCategory.size > 0) {
                    userSelectedCategory.estimatedTimeForTransfer = FileUtils.getTimeToTransferFiles(userSelectedCategory.size)
                }
                // Computed after the restoration and transfer times above, so those values feed
                // into it.
                userSelectedCategory.estimatedDuration = userSelectedCategory.computesEstimatedTime()
                userSelectedCategory.selection = true
                // The target's copy holds the history date that onDeviceDataReceived set.
                userSelectedCategory.lastTransferDate = compatibleCategory.lastTransferDate
                compatibleCategories.add(userSelectedCategory)
            }
        }
        LogUtils().d("Compatibles categories count is " + compatibleCategories.size)
        return compatibleCategories
    }

    /**
     * After setting up, the transaction moves to in-progress, and it goes back to device setup.
     */
    override fun nextState(): TransactionState {
        return InProgressTransferState()
    }

    override fun previousState(): TransactionState {
        return DevicesSetupTransferState()
    }

    override fun getStringValue(): String {
        return getStateType().toString()
    }

    override fun getStateType(): TransactionState.TransactionStateType {
        return TransactionState.TransactionStateType.SETTING_UP
    }

    /**
     * Both checks always return true, so this state never blocks moving forward or back.
     */
    override fun canGoNextState(): Boolean {
        return true
    }

    override fun canReturnPreviousState(): Boolean {
        return true
    }
}
