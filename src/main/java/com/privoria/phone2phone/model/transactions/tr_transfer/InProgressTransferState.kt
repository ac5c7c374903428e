/*
 * Drives the in-progress phase of a device-to-device transfer on both sides, branching on the
 * transaction's identity type. On the source, FileBackupHelper backs up the selected categories
 * and the backup callbacks update per-category counters; when every category is complete the
 * download list is saved and a files-ready message is sent. On the target, the download list is
 * fetched, its files are grouped per category and downloaded, and FileRestoreHelper restores them
 * as they arrive. transferState moves once from BACKUP to RESTORE; cancel and end flags use this
 * instance's lock, counters use the transaction's lock, and the target waits on enqueueAPICall
 * before advancing.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import android.content.Context
import com.privoria.phone2phone.R
import com.privoria.phone2phone.communication.MessageManager
import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.filerecovery.FileBackupHelper
import com.privoria.phone2phone.filerecovery.FileRestoreHelper
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.jsonContacts.ContactList
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_parents.InProgressParentState
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.model.transfertelements.isMediaFileType
import com.privoria.phone2phone.model.transfertelements.toFileType
import com.privoria.phone2phone.sdk.BackupController
import com.privoria.phone2phone.sdk.RestoreController
import com.privoria.phone2phone.transferprotocoles.http.HTTPClientManager
import com.privoria.phone2phone.transferprotocoles.http.SharingManager
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.SMSAppUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.State
import com.privoria.sdk.backuprestore.element.Element
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.math.roundToLong
import org.jetbrains.anko.doAsync

/**
 * One instance serves whichever role the device has. It receives in-progress message events,
 * download events from the sharing manager, and element and category callbacks from the restore
 * and backup controllers. The download, backup, element-restore, files-ready and state handlers
 * each check isTransactionCanceled under this instance's lock first and return once it is set.
 */
class InProgressTransferState : InProgressParentState(), TransactionState, MessageManager.InProgressEventListener, SharingManager.SharingEvents, RestoreController.RestoreCallback, BackupController.BackupCallBack {

    /**
     * Holds the latest progress caption per category. Entries are blanked rather than removed, and
     * showTextsCaption skips blank ones. mutableMapOf keeps insertion order, so captions appear in
     * the order in which each category first reported.
     */
    private val texts: MutableMap<CategoryType, String> = mutableMapOf()
    /**
     * Holds the download list's files grouped by category type, filled on the target when the list
     * is read. computesDownloadProgressionForCategory weighs them by size, and
     * onRestoreElementCompleted treats a media category as restored when its restored count equals
     * the size of its list.
     */
    private var filesToProcess = mutableMapOf<CategoryType, List<FileFactory>>()

    /**
     * Selects the progression formula and decides which remote states onTransactionState ignores.
     * It becomes RESTORE on the source once every category is backed up, and on the target when
     * the first whole download list is read; nothing sets it back.
     */
    private var transferState: TransferState = TransferState.BACKUP

    enum class TransferState {
        BACKUP, RESTORE
    }

    /**
     * Tracked only on the target, and only when the source reports os "android". It is not in the
     * transaction's category list, so both completion checks test it separately; while it exists,
     * the transfer cannot end before it is downloaded and restored.
     */
    private var wallpaperCategory: AppCategory? = null
    /**
     * Created in doAction for the device's role; the restore helper exists only on a target with a
     * restore controller. Every use goes through ?., so a null helper skips the step.
     */
    private var fileRestoreHelper: FileRestoreHelper? = null
    private var fileBackupHelper: FileBackupHelper? = null

    /**
     * Set when the other device reports the end, so a later connection close is no longer treated
     * as a lost connection.
     */
    private var transactionEndedReceived = false
    /**
     * Counted down twice on the target: when its first download-list request returns, and when the
     * web service has answered the creation of the transfer record.
     */
    val enqueueAPICall = CountDownLatch(2)
    /**
     * Marks that the transaction-ended message was sent. Both senders check it first,
     * onTransactionState ignores states once it is set, and a connection close no longer cancels.
     */
    private var transactionEndSent = false
    /**
     * Never changes, so the first test in sendStateToOtherDevice holds for every progression from
     * 0 to 100.
     */
    private val lastSentProgression = -1
    /**
     * Written and read under this instance's lock. It is set at the start of both cancel paths, so
     * callbacks still running return without touching counters or the UI.
     */
    private var isTransactionCanceled = false
    /**
     * Keeps the default-SMS-app dialog to a single showing when both the SMS and MMS files arrive
     * while this app is not the default.
     */
    private var smsAppChangeAlreadyAsked = false
    /**
     * On the source, holds the last state received from the target.
     * computesSourceStateWhencanceling reads its media download counts; while it is null, every
     * category is counted as failed.
     */
    private var lastTransferState: TransferTransaction? = null

    /**
     * Stores the transaction and context for the callbacks, resets the UI to the progress bar, and
     * subscribes to in-progress messages and connection loss, then starts the role's work. The
     * source starts file generation with FileBackupHelper. The target starts two background tasks
     * that each count down enqueueAPICall, prepares the wallpaper category and creates the restore
     * helper, then waits for download and message callbacks.
     */
    override fun doAction(transaction: TransferTransaction, context: Context) {

        LogUtils().d("")

        currentTransferTransaction = transaction
        this.context = context

        //Hide all elements on the UI & display Progression bar
        transaction.ihmActions.hideAllElements()
        transaction.ihmActions.hideDialog()
        transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_IN_PROGRESS)
        // Routes in-progress message events to this instance until tearDown sets the listener back
        // to null.
        MessageManager.inProgressEventListener = this

        transaction.ihmActions.changeProgressBarValue(0)
        // On connection close, the transfer is cancelled with ERROR_CONNECTION_LOST unless it was
        // already cancelled or an end message was sent or received. The nested synchronized blocks
        // take the same reentrant monitor, so they only group the checks.
        currentTransferTransaction.communicationManager?.registerListener(object : P2PWebsocketManager.WebsocketEvents {
            override fun onConnectionClosed() {

                LogUtils().d("in Progression on connection closed")
                synchronized(this@InProgressTransferState) {
                    synchronized(this@InProgressTransferState) {

                        if (isTransactionCanceled) {
                            return
                        }
                    }

                    synchronized(this@InProgressTransferState) {
                        if (!transactionEndSent && !transactionEndedReceived) {
                            LogUtils().d()
                            currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_CONNECTION_LOST)
                            TransactionManager.cancelTransaction(currentTransferTransaction, context, false)
                        }
                    }
                }
            }
        })
        when (transaction.identity.type) {

            Identity.DeviceType.SOURCE -> {

                TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_TRANSFERT_DEBUT)

                val backupController = currentTransferTransaction.backupController
                if (backupController != null) {
                    // The helper receives the selected categories, the backup controller and this
                    // instance as its listener; launchFilesGeneration starts the work.
                    fileBackupHelper = FileBackupHelper(context, currentTransferTransaction.categories, backupController, this)
                    fileBackupHelper?.launchFilesGeneration()
                    return
                }

                // Without a backup controller nothing is started, and only an error is logged.
                LogUtils().e("Backup Controller is null")
            }
            Identity.DeviceType.TARGET -> {

                TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_TRANSFERT_DEBUT)
                // Makes the first request for the download list. The latch is counted down after
                // downloadFile returns, whatever the download's result; the file itself is handled
                // in onFileDownloaded like any other.
                doAsync {
                    currentTransferTransaction.sharingManager?.downloadFile(FileFactory.downloadListFileFactory())
                    enqueueAPICall.countDown()
                }
                // The transfer record is created on the web service; this call counts the latch
                // down too.
                doAsync(CreateActeAction(this, context))
                // Wallpaper is expected only from a source reporting os "android". For any other
                // source, wallpaperCategory stays null and the completion checks skip it.
                if (currentTransferTransaction.sourceIdentity?.os == "android") {
                    wallpaperCategory = AppCategory()
                    wallpaperCategory?.categoryType = CategoryType.WALLPAPER
                }
                // Without a restore controller, the helper stays null and every restoreElement and
                // restoreCategory call is skipped.
                currentTransferTransaction.restoreController?.let { restoreController ->
                    fileRestoreHelper = FileRestoreHelper(context, restoreController, this)
                }
            }
        }
    }

    ///region Transaction Actions

    override fun doCancelAction(transaction: TransferTransaction, context: Context, sendMessageToOtherDevice: Boolean) {

        LogUtils().d()
        // Sets the cancel flag first so callbacks still running stop, optionally tells the other
        // device, recomputes failed counts for the role and phase, saves the transaction and tears
        // down. It moves to the next state except when the error is
        // ERROR_TARGET_APP_ENCOUNTERED_ERROR on the target or ERROR_SOURCE_APP_ENCOUNTERED_ERROR
        // on the source.
        synchronized(this@InProgressTransferState) {
            isTransactionCanceled = true
        }
        if (sendMessageToOtherDevice) {
            currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity.type, WebsocketMessage.transactionCanceledMessage(currentTransferTransaction))
        }

        // Each role fills nbElementFailed from what it knows: the target from its own counters,
        // the source from the last state the target sent.
        currentTransferTransaction = when (currentTransferTransaction.identity.type) {

            Identity.DeviceType.SOURCE -> computesSourceStateWhencanceling(transferState, currentTransferTransaction, lastTransferState)
            Identity.DeviceType.TARGET -> computesTargetStateWhenCanceling(transferState, currentTransferTransaction)
        }
        // The transaction returned by updateExistingTransaction replaces the field, so the error
        // checks and goNextStateAndDoAction below use it.
        currentTransferTransaction = TransactionManager.updateExistingTransaction(currentTransferTransaction, true)

        //We tear down current state
        tearDown(transaction)

        if (currentTransferTransaction.error?.code != TransactionError.ErrorCode.ERROR_TARGET_APP_ENCOUNTERED_ERROR || currentTransferTransaction.identity.type != Identity.DeviceType.TARGET) {

            if (currentTransferTransaction.error?.code != TransactionError.ErrorCode.ERROR_SOURCE_APP_ENCOUNTERED_ERROR || currentTransferTransaction.identity.type != Identity.DeviceType.SOURCE) {

                // Reached on the target when the source reported its own error; the transaction is
                // flagged as not cancelled before moving on.
                if (currentTransferTransaction.error?.code == TransactionError.ErrorCode.ERROR_SOURCE_APP_ENCOUNTERED_ERROR) {
                    currentTransferTransaction.isCanceled = false
                }

                if (currentTransferTransaction.identity.type == Identity.DeviceType.TARGET) {
                    // Blocks the cancelling thread until both of doAction's target tasks have
                    // counted down. The next state therefore starts only after the download list
                    // request and the transfer record call have returned.
                    enqueueAPICall.await()
                }

                TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
            }
        }
    }

    override fun tearDown(transaction: TransferTransaction) {
        LogUtils().d()
        // Removes the progress captions, the SMS default-app listeners added while waiting for the
        // user, and the in-progress message listener.
        currentTransferTransaction.ihmActions.hideProgressText()
        SMSAppUtils.removeListeners()
        MessageManager.inProgressEventListener = null
    }

    ///endregion

    ///region Progression Texts

    private fun updateTextCaption(category: AppCategory) {

        // Both roles build the same caption from one localized format string: the category's
        // localized name, nbElementPerformed, then count. The source formats it inline and the
        // target goes through getRestoreTextForType; the result is stored under the category type
        // and every caption is redrawn.
        if (currentTransferTransaction.identity.type == Identity.DeviceType.SOURCE) {

            val typeCategoryName = CategoriesManager.convertSDKTypeToStringType(category.categoryType)
            val categoryName = AppCategory.getInternationalizeName(context, typeCategoryName)
            val finalTextToDisplay = String.format(context.getString(R.string.label_state_treatment_global_files), categoryName, category.nbElementPerformed, category.count)

            texts[category.categoryType] = finalTextToDisplay

        } else {

            texts[category.categoryType] = getRestoreTextForType(category)

        }
        showTextsCaption()
    }

    private fun showTextsCaption() {

        var textsCaption = ""
        // Each non-blank caption is followed by a newline, so blanked categories leave no empty
        // line.
        texts.values.forEach {
            if (it.isNotEmpty())
                textsCaption += "$it\n"
        }
        currentTransferTransaction.ihmActions.displayProgressText(textsCaption)
    }

    private fun getRestoreTextForType(category: AppCategory): String {

        // Uses the same formatting as the source branch of updateTextCaption.
        val typeCategoryName = CategoriesManager.convertSDKTypeToStringType(category.categoryType)
        val categoryName = AppCategory.getInternationalizeName(context, typeCategoryName)
        return String.format(context.getString(R.string.label_state_treatment_global_files), categoryName, category.nbElementPerformed, category.count)
    }

    ///endregion

    ///region Categories / Files / Elements Progression Calculations

    /**
     * To compute the global progression percentage.
     * Sum of all percentages by category with their weight in the whole transaction.
     **/
    fun computesProgression(categories: List<AppCategory>, totalTime: Double, deviceType: Identity.DeviceType): Int {
        // Returns a value from 0 to 100. Only selected categories with at least one element count,
        // which also keeps count from being zero in the per-category division. Example in BACKUP
        // with totalTime 100: category A with backup time 40 and 5 of 10 done, and category B with
        // backup time 60 and 0 of 20 done, give 0.5 × 0.4 + 0 = 0.2, returned as 20.
        var progression = 0.0
        // A zero total time would divide by zero in every weight, so it reports no progress.
        if (totalTime == 0.0) {
            return 0
        }

        for (appCategory in categories.filter { it.selection && it.count > 0 }) {

            // Only on the target is downloadProgression recomputed from local file progress; on
            // the source, the stored value of the passed categories is used.
            if ((appCategory.isMediaCategory() || appCategory.categoryType == CategoryType.MMS) && (deviceType == Identity.DeviceType.TARGET)) {
                appCategory.downloadProgression = computesDownloadProgressionForCategory(appCategory)
            }
            val categoryProgression = computesProgressionByCategory(appCategory, totalTime, deviceType)
            progression += categoryProgression
        }

        // Weighted shares can add up past 1, so the sum is capped before scaling. toInt truncates,
        // so 0.999 shows as 99.
        if (progression > 1) {
            progression = 1.0
        }
        progression *= 100
        return progression.toInt()
    }

    /**
     * To calculate the percentage by category with its count and its proportional time in the transfer
     */
    private fun computesProgressionByCategory(category: AppCategory, totalTime: Double, deviceType: Identity.DeviceType): Double {

        // Each category contributes fractions of totalTime weighted by its estimated times. In
        // BACKUP, only the performed share of backup time counts. In RESTORE, backup time counts
        // whole; the target adds the restored share of restoration time, and for media and MMS
        // both roles add downloadProgression times transfer time. Example on the target in
        // RESTORE: totalTime 100, backup 20, restoration 30, transfer 50, 3 of 6 restored and
        // downloadProgression 0.4 give 0.2 + 0.15 + 0.2 = 0.55.
        var categoryProgression = 0.0
        when (deviceType) {
            Identity.DeviceType.SOURCE -> {

                if (transferState == TransferState.BACKUP) {
                    categoryProgression += category.nbElementPerformed.toDouble() / category.count.toDouble() * (category.estimatedTimeForBackup / totalTime)
                } else {
                    //we count all element as backuped
                    categoryProgression += category.estimatedTimeForBackup / totalTime

                    //case of Media or SMS category added
                    if (category.isMediaCategory() || category.categoryType == CategoryType.MMS) {
                        //We added the part of progression that represent Media or SMS file transfer to device
                        categoryProgression += category.downloadProgression * (category.estimatedTimeForTransfer / totalTime)
                    }
                }
            }
            Identity.DeviceType.TARGET -> {

                if (transferState == TransferState.BACKUP) {
                    categoryProgression += category.nbElementPerformed.toDouble() / category.count.toDouble() * (category.estimatedTimeForBackup / totalTime)
                } else {
                    //we count all element as backuped
                    categoryProgression += category.estimatedTimeForBackup / totalTime

                    //And we added the part of progression that represent all elements restored in a category
                    categoryProgression += category.nbElementPerformed.toDouble() / category.count.toDouble() * (category.estimatedTimeForRestoration / totalTime)

                    //case of Media or SMS category added
                    if (category.isMediaCategory() || category.categoryType == CategoryType.MMS) {
                        //We added the part of progression that represent Media or SMS file transfer to device
                        categoryProgression += category.downloadProgression * (category.estimatedTimeForTransfer / totalTime)
                    }
                }
            }
        }
        return categoryProgression
    }

    /**
     * Specific case : DOWNLOAD PROGRESSION CALCULATION
     **/
    private fun computesDownloadProgressionForCategory(category: AppCategory): Double {

        // Sums each file's share of the category size times its percentProgress. Example: with a
        // category size of 1000, a 600 file at 50 percent and a 400 file at 100 percent give 0.3 +
        // 0.4 = 0.7. It returns 0 before the download list is read or when the category size is 0.
        var itemProgression = 0.0
        val fileFactoryList = filesToProcess[category.categoryType]
        val categorySize = category.size
        if (categorySize > 0 && fileFactoryList != null) {

            //We don't count the json file in the size list
            fileFactoryList.filter { !it.name.contains(".json") }
                .forEach {
                    itemProgression += (it.size.toDouble() / categorySize.toDouble()) * it.percentProgress / 100
                }
        }
        return itemProgression
    }

    ///endregion

    ///region DownloadListener

    @Synchronized
    override fun onBeginFileDownload(fileFactory: FileFactory) {

        // The method is @Synchronized and this block locks the same monitor again, so the check
        // adds no waiting.
        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        LogUtils().d("Launch download of file ${fileFactory.name}")

        val category = fileFactory.type.toCategoryType()

        // Marks the first category of the file's type that has nothing in progress as having one
        // element in progress, then shows its caption. Later files of the same type find
        // nbElementInProgress already set and change nothing.
        currentTransferTransaction.categories.find { it.categoryType == category && it.nbElementInProgress == 0 }.let { appCategory ->
            appCategory?.nbElementInProgress = 1
            appCategory?.let {
                updateTextCaption(it)
            }
        }
    }

    /**
     * Recomputes the target's progression from every category, including download shares built
     * from the files' percentProgress, then shows it and reports it to the source. The transaction
     * lock keeps this from interleaving with counter updates in other callbacks.
     */
    @Synchronized
    override fun onFileProgressUpdate(fileFactory: FileFactory) {

        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        synchronized(currentTransferTransaction) {

            val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(Identity.DeviceType.TARGET), Identity.DeviceType.TARGET)
            currentTransferTransaction.ihmActions.changeProgressBarValue(progression)

            sendStateToOtherDevice(progression)
        }
    }

    @Synchronized
    override fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result) {

        synchronized(this@InProgressTransferState) {
            if (isTransactionCanceled) {
                return
            }
        }
        LogUtils().d("${fileFactory.type} file download ${fileFactory.name} ${result.isSuccess}")

        // Set before any branch, so a finished file, failed or not, counts fully in the download
        // progression.
        fileFactory.percentProgress = 100

        val category = fileFactory.type.toCategoryType()
        val appCategory = currentTransferTransaction.categories.find { it.categoryType == category }

        // A failed main file of a content category fails all its elements at once. Failures of
        // other files are not handled here and go on to the branches below.
        if (appCategory != null && appCategory.isContentCategory() && fileFactory.isDownloadFile()) {

            appCategory.parentElementDownloaded = true

            if (!result.isSuccess) {
                appCategory.state = State.ERROR_TO_RESTORE

                // The failed count is set before both completion checks, so the results count it
                // and a failed category cannot hold the transaction open.
                appCategory.nbElementFailed = appCategory.count
                checkIfAllDownloadsAreFinishedAndDoAction()
                checkIfAllCategoriesAreFinishedAndDoAction()

                return
            }
        }

        when (fileFactory.type) {

            FileFactory.FileType.DOWNLOAD_LIST -> {

                LogUtils().d("DownloadList downloaded ${result.isSuccess} !")

                // Without the list nothing can be downloaded. Every category is marked failed and
                // fully performed, and the transaction is cancelled with
                // ERROR_DOWNLOAD_LIST_FAILED, passing true.
                if (!result.isSuccess) {
                    currentTransferTransaction.categories.forEach {
                        it.state = State.ERROR_TO_RESTORE
                        it.nbElementFailed = it.count
                        it.nbElementPerformed = it.count
                    }
                    currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_DOWNLOAD_LIST_FAILED)
                    TransactionManager.cancelTransaction(currentTransferTransaction, context, true)
                    return
                }

                //We read the DownloadList from local and build the list of files to download & restore
                // The list is asked for at start and again on files-ready, and both copies are
                // written to the same file: a copy read while the other is being written is empty
                // or cut, and the copy written last is read whole.
                val downloadList = try {
                    // A JSON syntax error or a null parse result ends the handler without action,
                    // leaving the other copy of the list to be read.
                    GlobalUtils.gsonBuilder.fromJson(File(fileFactory.getFormattedPath()).readText(), DownloadList::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                } ?: return

                // Switched before the files are queued, so progression from here on includes
                // restoration and transfer time. Only the first copy read whole is acted on.
                synchronized(this@InProgressTransferState) {
                    if (transferState == TransferState.RESTORE) return
                    transferState = TransferState.RESTORE
                }

                // MMS element files are grouped even when their category is not selected. Each
                // category keeps the files whose type equals the type its categoryType maps to for
                // that file's name.
                currentTransferTransaction.categories.filter { it.selection || it.categoryType == CategoryType.ELEMNTS_MMS }
                    .forEach { category ->
                        filesToProcess[category.categoryType] = downloadList.files.filter { it.type == category.categoryType.toFileType(it.name) }.toMutableList()
                    }

                // The number of MMS element files becomes the MMS category's nbLinkedElement,
                // which the download check and checkAndLaunchMMSRestoration compare with
                // nbMediaDownloaded. With no such files, it is left unchanged.
                val mmsElementToDownload = downloadList.files.count { it.type == FileFactory.FileType.ELEMENTS_MMS }
                if (mmsElementToDownload > 0) {
                    currentTransferTransaction.categories.find { it.categoryType == CategoryType.MMS }?.nbLinkedElement = mmsElementToDownload
                }

                // When isWindowsPhoneAsSource is set, the first contacts and SMS entries have
                // their paths rewritten in place before the list is queued, so their downloads use
                // the new paths: "/Documents" is dropped for contacts and replaced by "/sms" for
                // SMS.
                if (currentTransferTransaction.isWindowsPhoneAsSource) {

                    downloadList.files.find { it.type == FileFactory.FileType.CONTACTS }?.let { fileFactory ->
                        fileFactory.path?.let {
                            fileFactory.path = it.replace("/Documents", "")
                        }
                    }
                    downloadList.files.find { it.type == FileFactory.FileType.SMS }?.let { fileFactory ->
                        fileFactory.path?.let {
                            fileFactory.path = it.replace("/Documents", "/sms")
                        }
                    }
                }
                // Each queued file comes back through this method when it finishes.
                currentTransferTransaction.sharingManager?.downloadFiles(downloadList.files)
            }
            FileFactory.FileType.CONTACTS -> {

                // Only the .json contacts file is restored here, one contact at a time on the
                // calling thread. Other contact files go to the helper's category restore.
                if (fileFactory.name.contains(".json")) {

                    // Runs before the contacts are written, so the transaction-ended message can
                    // go out while contacts are still being restored.
                    checkIfAllDownloadsAreFinishedAndDoAction()

                    //Read data from contacts.json file
                    val contactList = Gson().fromJson(FileUtils.readFile("/Phone2Phone/${fileFactory.path}"), ContactList::class.java)
                    // This AppCategory shadows the category type declared above for the rest of
                    // this block.
                    val category = currentTransferTransaction.categories.find { it.categoryType == CategoryType.CONTACT }

                    //Start the saving contact operation into phone contact
                    contactList.contactFactoryList.forEach { contactFactory ->

                        val success = contactFactory.restoreIntoContactBook(context)
                        // this set change the element in the UI
                        synchronized(currentTransferTransaction) {
                            // Each contact counts as performed whether or not it was written;
                            // failures are also counted in nbElementFailed.
                            category?.let {
                                it.nbElementPerformed += 1
                                updateTextCaption(it)
                                if (!success) {
                                    it.nbElementFailed += 1
                                }

                                // update the progression in the UI
                                val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(Identity.DeviceType.TARGET), Identity.DeviceType.TARGET)

                                currentTransferTransaction.ihmActions.changeProgressBarValue(progression)
                                sendStateToOtherDevice(progression)
                            }
                        }
                    }
                    // Only once nbElementPerformed has reached count is the category marked
                    // RESTORED and the completion check run.
                    if (category?.nbElementPerformed == category?.count) {
                        category?.state = State.RESTORED
                        checkIfAllCategoriesAreFinishedAndDoAction()
                    }
                } else {
                    doCheckAndCallRestoreCategory(category)
                }
            }
            FileFactory.FileType.SMS -> {

                // Restoring SMS requires this app to be the default SMS app. If it is, the file is
                // restored now. If not, a listener holding this state, the file and the category
                // type is registered with SMSAppUtils, and the default-app dialog is shown once.
                if (SMSAppUtils.isP2PDefaultApp(context)) {
                    if (currentTransferTransaction.isWindowsPhoneAsSource) {
                        // The file is reshaped before restoration, so the restore reads the
                        // rewritten JSON.
                        rewriteSMSFileForWindowsPhone(fileFactory)
                    }

                    doCheckAndCallRestoreCategory(category)
                } else {

                    SMSAppUtils.addListener(OnFileDownloadedSmsListener(this, fileFactory, category))

                    synchronized(this@InProgressTransferState) {

                        if (!smsAppChangeAlreadyAsked) {

                            smsAppChangeAlreadyAsked = true
                            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.ASK_SMS_DEFAULT_APP)
                        }
                    }
                }
            }
            FileFactory.FileType.MMS -> {

                // MMS restoration goes through checkAndLaunchMMSRestoration, which also waits for
                // the linked element files. When this app is not the default SMS app, a listener
                // is registered and the same single dialog is used.
                if (SMSAppUtils.isP2PDefaultApp(context)) {
                    checkAndLaunchMMSRestoration()
                } else {

                    SMSAppUtils.addListener(OnFileDownloadedMmsListener(this))

                    synchronized(this@InProgressTransferState) {

                        if (!smsAppChangeAlreadyAsked) {

                            smsAppChangeAlreadyAsked = true
                            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.ASK_SMS_DEFAULT_APP)
                        }
                    }
                }
            }
            FileFactory.FileType.ELEMENTS_MMS -> {

                currentTransferTransaction.categories.find { it.categoryType == CategoryType.MMS }?.let {

                    // Each finished element file, failed or not, counts as downloaded; failures
                    // are split between unexportable elements and other failures.
                    it.nbMediaDownloaded++
                    it.nbElementInProgress = it.nbMediaDownloaded

                    updateTextCaption(it)
                    if (!result.isSuccess) {
                        if (result.error != null && result.error == HTTPClientManager.HTTP_ERRORS.UNEXPORTABLE) {
                            it.nbUnexportableElements++
                        } else {
                            it.nbElementFailed++
                        }
                    }

                    // update the progression in the UI
                    val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(currentTransferTransaction.identity.type), currentTransferTransaction.identity.type)

                    currentTransferTransaction.ihmActions.changeProgressBarValue(progression)
                    sendStateToOtherDevice(progression)

                    // Example: with nbLinkedElement 3, the third finished element blanks the MMS
                    // caption and, when this app is the default SMS app, tries to start MMS
                    // restoration, which also needs the MMS file itself.
                    if (it.nbLinkedElement == it.nbMediaDownloaded) {

                        deleteTextsCaptionForCategory(it)
                        if (SMSAppUtils.isP2PDefaultApp(context)) {
                            checkAndLaunchMMSRestoration()
                        }
                    }
                }
            }

            FileFactory.FileType.PHOTOS, FileFactory.FileType.MUSICS, FileFactory.FileType.VIDEOS -> {

                // Media files whose category is missing from the transaction's list are ignored.
                val localCategory = currentTransferTransaction.categories.find { it.categoryType == category }

                localCategory?.let {
                    it.nbMediaDownloaded++
                    it.nbElementInProgress = it.nbMediaDownloaded

                    updateTextCaption(it)
                    if (!result.isSuccess) {
                        if (result.error != null && result.error == HTTPClientManager.HTTP_ERRORS.UNEXPORTABLE) {
                            it.nbUnexportableElements++
                        } else {
                            it.nbElementFailed++
                        }
                    }

                    val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(currentTransferTransaction.identity.type), currentTransferTransaction.identity.type)

                    currentTransferTransaction.ihmActions.changeProgressBarValue(progression)
                    sendStateToOtherDevice(progression)

                    //We start to restore this element without waiting all Categories files are downloaded
                    fileRestoreHelper?.restoreElement(category, fileFactory)
                    // restoreElement is called for each file whatever its result. When
                    // nbMediaDownloaded reaches count, doCheckAndCallRestoreCategory only runs the
                    // download check, because media categories are not restored again as a whole.
                    if (it.nbMediaDownloaded == it.count) {
                        doCheckAndCallRestoreCategory(category)
                    }
                }
            }
            FileFactory.FileType.WALLPAPER -> {

                // Ignored when wallpaperCategory is null, that is, when the source did not report
                // os "android".
                wallpaperCategory?.let {

                    if (result.isSuccess) {
                        it.nbMediaDownloaded++
                        it.parentElementDownloaded = true
                        doCheckAndCallRestoreCategory(category)
                    } else {
                        // A failed wallpaper keeps parentElementDownloaded false, which the
                        // download check reads as not yet downloaded.
                        it.state = State.ERROR_TO_RESTORE
                    }
                }
            }
            else -> {
                // Any other type goes through the download check and, unless it is a media type,
                // through restoration of its category.
                doCheckAndCallRestoreCategory(category)
            }
        }
    }

    fun rewriteSMSFileForWindowsPhone(fileFactory: FileFactory) {
        // Used only when isWindowsPhoneAsSource is set, before the SMS category is restored; the
        // file is overwritten at the same path. If the text after the replacement is shorter than
        // two characters, substring throws.
        val fileToRead = "/Phone2Phone/${fileFactory.path}"
        val json = FileUtils.readFile(fileToRead)
        // Remove the first part which is :
        //{"sms_list":
        var formattedJson = json.replace("{\"sms_list\":", "")
        //We remove the last two chars to have a [] formatted data
        formattedJson = formattedJson.substring(0, formattedJson.length - 2)
        //And then we save it again in the file
        FileUtils.writeIntoFile(formattedJson, fileToRead, false)
    }

    ///endregion

    ///region RestoreCallback

    override fun onRestoreError(error: String?) {
        // Only logs; no counter or state changes. A category's completion still depends on its
        // element and category callbacks.
        error?.let { errorMessage ->
            LogUtils().e(errorMessage)
        } ?: LogUtils().e("On error on restorecallback without any message")
    }

    /**
     * Counts one restored element for the reported category type and, for a child category, for
     * its parent too, showing the caption on whichever is a content category. It then updates the
     * target's progression and, for media categories, completes the category once restored
     * elements match its listed files.
     */
    override fun onRestoreElementCompleted(categoryType: CategoryType, element: Element) {

        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        synchronized(currentTransferTransaction) {

            currentTransferTransaction.categories.find { categoryType == it.categoryType }?.let { category ->

                if (category.getParentCategoryType() != null) {

                    currentTransferTransaction.categories.find { it.categoryType == category.getParentCategoryType() }?.let { parentCategory ->

                        parentCategory.nbElementPerformed += 1
                        category.nbElementPerformed += 1
                        if (parentCategory.isContentCategory()) {

                            updateTextCaption(parentCategory)
                        }
                    }
                } else {

                    category.nbElementPerformed += 1
                    if (category.isContentCategory()) {
                        updateTextCaption(category)
                    }
                }
            }

            val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(Identity.DeviceType.TARGET), Identity.DeviceType.TARGET)
            currentTransferTransaction.ihmActions.changeProgressBarValue(progression)

            sendStateToOtherDevice(progression)

            currentTransferTransaction.categories.find { categoryType == it.categoryType }?.let { category ->

                if (category.isMediaCategory()) {

                    val nbRestoredElements = category.nbElementPerformed
                    val nbFilesDownloaded = filesToProcess[categoryType]?.size

                    // Example: with 4 files listed for a media category, the fourth restored
                    // element completes it. A null list, before the download list is read, never
                    // completes it here.
                    if (nbFilesDownloaded != null && nbRestoredElements == nbFilesDownloaded) {
                        onRestoreCategoryCompleted(category)
                    }
                }
            }
        }
    }

    /**
     * Blanks the captions of the category and its parent, merges failures into an SMS parent,
     * marks the transaction's entry for this type RESTORED, and checks whether everything is
     * finished. The entry is found by type, so the transaction's list is updated even when the
     * argument is a different object.
     */
    override fun onRestoreCategoryCompleted(category: AppCategory) {

        synchronized(currentTransferTransaction) {
            LogUtils().d("Categry ${category.categoryType} restored with ${category.elementsFailed.size} elements failed")

            deleteTextsCaptionForCategory(category)
            category.getParentCategoryType()?.let { parentOfCategory ->

                currentTransferTransaction.categories.find { it.categoryType == category.getParentCategoryType() }?.let { parentCategory ->

                    deleteTextsCaptionForCategory(parentCategory)
                    // A child's failed elements are merged into an SMS parent's list, and the
                    // parent's failed count becomes the size of the merged list.
                    if (parentCategory.categoryType == CategoryType.SMS) {
                        parentCategory.elementsFailed.addAll(category.elementsFailed)
                        parentCategory.nbElementFailed = parentCategory.elementsFailed.size
                    }
                }
            }

            currentTransferTransaction.categories.find { it.categoryType == category.categoryType }?.let {
                it.state = State.RESTORED
                // A failed count set earlier, for example by a failed download, is kept when no
                // failed elements are reported.
                if (category.elementsFailed.size > 0) {
                    it.nbElementFailed = category.elementsFailed.size
                }
            }

            // Wallpaper is not in the transaction's list, so its own object is marked.
            if (category.categoryType == CategoryType.WALLPAPER) {
                wallpaperCategory?.state = State.RESTORED
            }
            checkIfAllCategoriesAreFinishedAndDoAction()
        }
    }

    private fun deleteTextsCaptionForCategory(category: AppCategory) {

        // Only categories that have shown a caption are blanked and redrawn.
        if (texts.containsKey(category.categoryType)) {
            texts[category.categoryType] = ""
            showTextsCaption()
        }
    }

    ///endregion

    ///region BackupCallback

    override fun onBackupElementCompleted(categoryType: CategoryType, element: Element) {

        // On the source, counts one backed-up element unless the category is already completed, so
        // elements reported after onBackupCategoryCompleted do not push performed past count. It
        // then shows and sends the source's progression.
        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        synchronized(currentTransferTransaction) {
            currentTransferTransaction.categories.find { it.categoryType == categoryType }?.let {
                if (!it.completed) {
                    it.nbElementPerformed += 1
                    updateTextCaption(it)
                }
            }

            val progression = computesProgression(currentTransferTransaction.categories, currentTransferTransaction.getTotalTime(Identity.DeviceType.SOURCE), Identity.DeviceType.SOURCE)
            currentTransferTransaction.ihmActions.changeProgressBarValue(progression)

            sendStateToOtherDevice(progression)
        }
    }

    /**
     * Sends the full transaction state to the other device. A progression of exactly 1 is sent at
     * once with sendMessage; every other value goes through sendMessageWithTimer.
     */
    private fun sendStateToOtherDevice(progression: Int) {

        if (progression > lastSentProgression || progression == 1)
            currentTransferTransaction.communicationManager?.let {

                val stateMessage = WebsocketMessage.transactionStateMessage(currentTransferTransaction)

                if (progression == 1) {
                    it.sendMessage(currentTransferTransaction.identity.type, stateMessage)
                } else {
                    it.sendMessageWithTimer(currentTransferTransaction.identity.type, stateMessage)
                }
            }
    }

    /**
     * Marks the category completed with every element performed, and blanks its caption. For MMS,
     * size becomes the summed size of the element files; for example, files of 1200 and 800 give
     * 2000. When every category is completed, the phase switches to RESTORE, the download list is
     * saved and files-ready is sent.
     */
    override fun onBackupCategoryCompleted(categoryType: CategoryType, files: List<FileFactory>) {

        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        LogUtils().d("Category $categoryType finished")

        synchronized(currentTransferTransaction) {
            currentTransferTransaction.categories.find { it.categoryType == categoryType }?.let { category ->

                category.completed = true
                category.nbElementPerformed = category.count

                if (category.categoryType == CategoryType.MMS) {

                    fileBackupHelper?.let { helper ->
                        val mmsFilesSize = helper.list.files.filter { it.type == FileFactory.FileType.ELEMENTS_MMS }.sumOf { it.size.toDouble() }
                        category.size = mmsFilesSize.roundToLong()
                    }
                }

                deleteTextsCaptionForCategory(category)
            }

            // all covers unselected categories as well, so the list is saved only once each of
            // them is marked completed.
            if (currentTransferTransaction.categories.all { it.completed }) {

                LogUtils().d("All categories are backuped, save downloadList on device")

                fileBackupHelper?.let {
                    transferState = TransferState.RESTORE
                    FileUtils.saveDownloadListByFileType(FileFactory.FileType.DOWNLOAD_LIST, it.list)
                    TransactionManager.transaction.communicationManager?.sendMessage(TransactionManager.transaction.identity.type, WebsocketMessage.filesReadyMessage(TransactionManager.transaction))
                } ?: run {
                    LogUtils().e("Can't save downloadlist because FileBackupManager is null")
                }
            }
        }
    }

    ///endregion

    ///region ISharingEvents

    override fun onTransactionCanceled(transferTransaction: TransferTransaction) {
        // The other device cancelled. The flag stops further callbacks, its error replaces the
        // local one only when present, and the transaction is saved and cancelled locally, passing
        // false as the connection-close handler does.
        synchronized(this@InProgressTransferState) {
            isTransactionCanceled = true
        }
        LogUtils().d()
        transferTransaction.error?.let {
            currentTransferTransaction.error = it
        }
        currentTransferTransaction = TransactionManager.updateExistingTransaction(currentTransferTransaction, true)
        TransactionManager.cancelTransaction(currentTransferTransaction, context, false)
    }

    /**
     * On the target, reacts to files-ready; it is ignored once in RESTORE. It copies the MMS total
     * size from the message, takes the received transaction through updateExistingTransaction,
     * registers for download events, requests the download list a second time, and zeroes the
     * counters.
     */
    override fun onMessageFilesReadyReceived(transferTransaction: TransferTransaction) {

        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }

        if (transferState == TransferState.RESTORE) {
            return
        }

        LogUtils().d()

        transferTransaction.categories.find { it.categoryType == CategoryType.MMS }?.let { categoryContainingTotalSize ->

            currentTransferTransaction.categories.find { it.categoryType == CategoryType.MMS }?.let {

                it.size = categoryContainingTotalSize.size
            }
        }

        currentTransferTransaction = TransactionManager.updateExistingTransaction(transferTransaction)

        currentTransferTransaction.sharingManager?.let {
            it.registerListener(this)
            it.downloadFile(FileFactory.downloadListFileFactory())
        }

        // Performed, completed and failed counters carried by the received transaction are zeroed,
        // so restoration counting starts from nothing.
        currentTransferTransaction.categories.forEach {
            it.nbElementPerformed = 0
            it.completed = false
            it.nbElementFailed = 0
        }
    }

    /**
     * Shows progress reported by the other device. States are ignored after a cancel or after the
     * end message, on the source while it is still backing up, and on the target once it is
     * restoring, when local callbacks drive the bar. The state is kept for the cancel path, and
     * progression is computed from the received categories with the device's own type.
     */
    override fun onTransactionState(transferTransaction: TransferTransaction) {

        synchronized(this@InProgressTransferState) {

            if (isTransactionCanceled) {
                return
            }
        }
        synchronized(this@InProgressTransferState) {

            if (transactionEndSent) {
                return
            }
        }

        if ((currentTransferTransaction.identity.type == Identity.DeviceType.SOURCE && transferState == TransferState.BACKUP) || (
                currentTransferTransaction.identity.type == Identity.DeviceType.TARGET && transferState == TransferState.RESTORE
                )) {
            LogUtils().e("received a new transfer sate but ignore it cause device is ${currentTransferTransaction.identity.type} and transfer state is $transferState")
            return
        }

        if (currentTransferTransaction.isCanceled) {
            return
        }

        lastTransferState = transferTransaction
        val progression = computesProgression(transferTransaction.categories, transferTransaction.getTotalTime(currentTransferTransaction.identity.type), currentTransferTransaction.identity.type)
        currentTransferTransaction.ihmActions.changeProgressBarValue(progression)
    }

    /**
     * Only logs the received error code.
     */
    override fun onErrorReceived(transferTransaction: TransferTransaction) {
        transferTransaction.error?.also {
            LogUtils().e(it.code.toString())
        }
    }

    /**
     * Once the other device reports the end, the source copies each media category's
     * nbMediaDownloaded from the target's state into nbElementPerformed and saves the transaction;
     * both roles then go to the next state.
     */
    override fun onTransactionEnded(transferTransaction: TransferTransaction) {

        LogUtils().d()

        synchronized(this@InProgressTransferState) {
            // Set first, so a connection close during the hand-over does not cancel.
            transactionEndedReceived = true
        }

        if (currentTransferTransaction.identity.type == Identity.DeviceType.SOURCE) {

            currentTransferTransaction.categories.forEach { category ->
                transferTransaction.categories.first { it.categoryType == category.categoryType }.also {
                    if (category.isMediaCategory()) {
                        // first throws NoSuchElementException when a local category type is
                        // missing from the received list.
                        category.nbElementPerformed = it.nbMediaDownloaded
                    }
                }
            }
            currentTransferTransaction = TransactionManager.updateExistingTransaction(currentTransferTransaction, true)
        }
        TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
    }

    ///endregion

    ///region canceling
    private fun computesTargetStateWhenCanceling(transferState: TransferState, transferTransaction: TransferTransaction): TransferTransaction {
        // Before the download list is read, every element fails; afterwards, the unperformed
        // remainder is added. Example: count 10, performed 7 and failed 1 give failed 4.
        LogUtils().d()
        if (transferState == TransferState.BACKUP) {
            transferTransaction.categories.forEach {
                it.nbElementFailed = it.count
            }
        } else {

            transferTransaction.categories.forEach { category ->

                category.nbElementFailed += category.count - category.nbElementPerformed
            }
        }
        return transferTransaction
    }

    /**
     * While backing up, every element fails. Afterwards, each category is judged from the target's
     * last state: media categories take the target's download count as performed and add the
     * remainder to failed; other categories fail entirely when the target restored none, and
     * otherwise keep their counts. With no state received, all fail. Example: media count 20, 15
     * downloaded and failed 0 give performed 15 and failed 5.
     */
    private fun computesSourceStateWhencanceling(transferState: TransferState, transferTransaction: TransferTransaction, transferTransactionTmp: TransferTransaction?): TransferTransaction {
        LogUtils().d()

        if (transferState == TransferState.BACKUP) {
            transferTransaction.categories.forEach {
                it.nbElementFailed = it.count
            }
        } else {

            // transferTransactionTmp is the last message Transaction state we got from target
            transferTransaction.categories.forEach { category ->

                transferTransactionTmp?.let { transactionTmp ->

                    val categoryTmp = transactionTmp.categories.first { category.categoryType == it.categoryType }

                    // first throws NoSuchElementException when the target's state lacks this
                    // category type.
                    if (category.isMediaCategory()) {
                        category.nbElementPerformed = categoryTmp.nbMediaDownloaded
                        category.nbElementFailed += category.count - category.nbElementPerformed
                    } else if (categoryTmp.nbElementPerformed == 0) {
                        category.nbElementFailed = category.count
                    }
                } ?: run {

                    category.nbElementFailed = category.count
                }

            }
        }
        return transferTransaction

    }

    ///endregion

    ///region method finished

    /**
     * This method controls if all categories were restored; if yes it sends the "Transaction Ended" message
     * once, waits for the async call started in doAction and goes to the next state
     */
    private fun checkIfAllCategoriesAreFinishedAndDoAction() {
        // Runs under the transaction lock. The flag stops a second transaction-ended message, but
        // each call that finds everything finished goes on to wait and calls
        // goNextStateAndDoAction.
        LogUtils().d()

        synchronized(currentTransferTransaction) {

            // Unselected and empty categories are not waited for.
            val categories = currentTransferTransaction.categories.filter { it.selection && it.count != 0 }

            if (categories.all { it.isRestoreFinish() }) {
                LogUtils().d("All categories restored...")

                //Wallpaper is also restored
                wallpaperCategory?.let {
                    LogUtils().d("Wallpaper not restored")
                    // The wallpaper must also finish restoring; until it does, this returns
                    // without sending or advancing.
                    if (!it.isRestoreFinish()) {
                        return
                    }
                }
                LogUtils().d("..Wallpaper restored also...")

                synchronized(this@InProgressTransferState) {

                    if (!transactionEndSent) {

                        LogUtils().d("... All is OK !! Could send transaction end")
                        currentTransferTransaction.communicationManager?.sendMessage(currentTransferTransaction.identity.type, WebsocketMessage.transactionEndedMessage(currentTransferTransaction))
                        transactionEndSent = true
                    }
                }

                // The latch is counted down only by the two tasks started in doAction's target
                // branch; this waits for both while holding the transaction lock.
                enqueueAPICall.await()
                TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
            }
        }
    }

    /**
     * This method controls if all downloads are ended (Categories Contents, Medias, MMS Elements and Wallpaper)
     *
     * if yes : it sends the "Transaction Ended" message to the other device
     */
    private fun checkIfAllDownloadsAreFinishedAndDoAction() {

        // Four checks must all pass: every selected non-empty content category has its main file,
        // every selected non-empty media category has count files downloaded, the MMS category has
        // all its linked elements, and the wallpaper, if expected, is downloaded. Only downloads
        // are checked, so the end message can go out while restoration continues.
        LogUtils().d()
        //We check if we missed some downloadFiles to be downloaded yet
        var isAllFilesDownloaded: Boolean
        if (currentTransferTransaction.categories.filter { it.isContentCategory() && it.selection && it.count != 0 }.any { !it.parentElementDownloaded }) {
            isAllFilesDownloaded = false
            LogUtils().d("Missed some content category to be downloaded")
        } else {
            isAllFilesDownloaded = true
        }

        //We check if we missed some Media to be downloaded yet
        if (currentTransferTransaction.categories.filter { it.isMediaCategory() && it.selection && it.count != 0 }.any({ it.nbMediaDownloaded != it.count })) {
            isAllFilesDownloaded = false
            LogUtils().d("Missed some Media to be downloaded")
        }

        //We check if we missed some MMS Element to be downloaded yet
        val category = currentTransferTransaction.categories.find { it.categoryType == CategoryType.MMS && it.selection && it.count != 0 }
        // Example: 5 linked elements with 3 downloaded keep the result false and log 2 missing.
        if (category != null && category.nbLinkedElement > category.nbMediaDownloaded) {
            isAllFilesDownloaded = false
            LogUtils().d("Missed ${category.nbLinkedElement - category.nbMediaDownloaded} MMS Element to download")
        }

        wallpaperCategory?.also {
            if (!it.parentElementDownloaded) {
                LogUtils().d("Wallpaper not downloaded")
                isAllFilesDownloaded = false
            }
        }

        LogUtils().d("All Files downloaded ? ==> $isAllFilesDownloaded")
        // posting a transaction ended message if all downloads have been completed
        if (isAllFilesDownloaded && !transactionEndSent) {
            // The flag is set just before sending, and only when a communication manager exists;
            // without one, nothing is sent and later calls try again.
            currentTransferTransaction.communicationManager?.let {
                synchronized(this@InProgressTransferState) {
                    transactionEndSent = true
                }
                it.sendMessage(currentTransferTransaction.identity.type, WebsocketMessage.transactionEndedMessage(currentTransferTransaction))
            }
        }
    }

    /**
     * Called when the MMS file arrives and when the last linked element arrives. The restore
     * starts only once the MMS parent flag is set and every linked element is counted, so
     * whichever arrives last starts it; without linked elements, the parent file alone is enough.
     */
    fun checkAndLaunchMMSRestoration() {

        LogUtils().d()
        //We check that the MMS file and all its elements are downloaded before launching the MMS restoration
        val category = currentTransferTransaction.categories.find { it.categoryType == CategoryType.MMS }
        if (category != null && category.parentElementDownloaded) {

            LogUtils().d("MMS parent Element is downloaded")
            if (category.nbLinkedElement > 0) {

                if (category.nbLinkedElement == category.nbMediaDownloaded) {
                    LogUtils().d("MMS all elements are downloaded ==> We launch MMS Restoration")
                    doCheckAndCallRestoreCategory(category.categoryType)
                }

            } else {
                LogUtils().d("MMS don't have Elements to download ==> We launch MMS Restoration")
                doCheckAndCallRestoreCategory(category.categoryType)
            }
        }
    }

    /**
     * This method first calls checkIfAllDownloadsAreFinishedAndDoAction(),
     * then launches the category restoration unless the category is a media one
     */
    fun doCheckAndCallRestoreCategory(categoryType: CategoryType) {

        // Media types return after the download check because their elements were restored one by
        // one as they arrived. Without a restore helper, the category restore is skipped.
        LogUtils().d()
        checkIfAllDownloadsAreFinishedAndDoAction()
        if (categoryType.isMediaFileType()) {
            // in this case restoration is already been launched immediately after file was downloaded (see onFileDownloaded() fun)
            LogUtils().d("All elements for category $categoryType were downloaded")
            return
        }
        fileRestoreHelper?.restoreCategory(categoryType)
    }

    ///endregion

    override fun nextState(): TransactionState {
        return CompletedTransferState()
    }

    override fun previousState(): TransactionState {
        return SettingUpTransferState()
    }

    override fun getStringValue(): String {
        return getStateType().toString()
    }

    override fun getStateType(): TransactionState.TransactionStateType {
        return TransactionState.TransactionStateType.IN_PROGRESS
    }

    /**
     * Both directions are always allowed; no transfer progress is checked here.
     */
    override fun canGoNextState(): Boolean {
        return true
    }

    override fun canReturnPreviousState(): Boolean {
        return true
    }
}
