/*
 * Models one phone-to-phone transfer session: its dates, the selected app categories, the
 * identities of both devices, its error, and the managers and UI callbacks it works with. The main
 * constructor stores the identity on the matching side. For the TRANSFER type only, it also starts
 * the state machine in DevicesSetupTransferState, and forceState can later replace that state
 * object directly. Category figures feed getTotalTime, getResult and toDAO, which turns the
 * session into an ActeTransfer record and passes the stored act id down to every category. Fields
 * marked Expose are the ones kept when Gson filters by that annotation, while the managers,
 * controllers and state are tagged Exclude.
 */
package com.privoria.phone2phone.model.transactions

import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.privoria.phone2phone.connection.PairingManager
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.model.transactions.tr_transfer.CompletedTransferState
import com.privoria.phone2phone.model.transactions.tr_transfer.DevicesSetupTransferState
import com.privoria.phone2phone.model.transactions.tr_transfer.InProgressTransferState
import com.privoria.phone2phone.model.transactions.tr_transfer.SettingUpTransferState
import com.privoria.phone2phone.sdk.BackupController
import com.privoria.phone2phone.sdk.RestoreController
import com.privoria.phone2phone.transferprotocoles.http.SharingManager
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.gson.Exclude
import com.privoria.phone2phone.viewmodel.IHMActions
import com.privoria.phone2phone.viewmodel.IHMSourceActions
import com.privoria.phone2phone.viewmodel.IHMTargetActions
import com.privoria.sdk.backuprestore.CategoryType
import com.google.gson.annotations.Expose
import java.util.Date

/**
 * Open so it can be subclassed. The no-argument constructor leaves identity, ihmActions and state
 * unset, so callers must check isIdentityInitialized and isStateInitialized before reading them,
 * because reading an unset lateinit property throws.
 */
open class TransferTransaction {
    @Expose
    var startDate: String? = null

    @Expose
    var endDate: String? = null

    @Expose
    var isCanceled = false

    @Expose
    var startDateMedias: Date? = null

    @Expose
    var categories: MutableList<AppCategory> = ArrayList()

    /**
     * Database id of the stored act; toDAO copies it into the record and hands it to each
     * category, using 0 while it is null.
     */
    @Exclude
    var daoActeId: Long? = null

    @Exclude
    var sharingManager: SharingManager? = null

    @Exclude
    var communicationManager: P2PWebsocketManager? = null

    @Exclude
    var pairingManager: PairingManager? = null

    /**
     * Token utilisé pour le WebService
     */
    @Exclude
    var token: String? = null

    /**
     * Identifiant Transfert pour le WebService
     */
    @Expose
    var idAccess: String? = null

    @Expose
    var udid: String? = null

    @Expose
    var type: TransactionType = TransactionType.TRANSFER

    @Expose
    var error: TransactionError? = null

    @Expose
    var endDateMedias: Date? = null

    @Expose
    var transactionDeviceTypeChoice: Date? = null

    /**
     * Copied as is into the record built by toDAO.
     */
    @Exclude
    var webserviceState = ""

    var connectionInfos = ConnectionInfos()

    @Exclude
    lateinit var identity: Identity

    @Exclude
    lateinit var ihmActions : IHMActions

    @Exclude
    var ihmSourceActions : IHMSourceActions? = null

    @Exclude
    var ihmTargetActions : IHMTargetActions? = null

    @Exclude
    var backupController: BackupController? = null

    @Exclude
    var restoreController: RestoreController? = null

    /**
     * Lets callers test the lateinit state before touching it; it stays unset after the
     * no-argument or type-only constructors and for BACKUP or RESTORATION transactions.
     */
    val isStateInitialized get() = this::state.isInitialized

    val isIdentityInitialized get() = this::identity.isInitialized

    constructor()

    /**
     * The identity fills sourceIdentity or targetIdentity according to its device type; any other
     * device type fills neither.
     */
    constructor(type: TransactionType, identity: Identity, ihmActions: IHMActions) {
        this.type = type
        this.identity = identity
        this.ihmActions = ihmActions
        when (identity.type) {
            Identity.DeviceType.TARGET -> targetIdentity = identity
            Identity.DeviceType.SOURCE -> sourceIdentity = identity
            else -> {
            }
        }
        when (this.type) {
            TransactionType.TRANSFER -> {
                this.state = DevicesSetupTransferState()
            }

            // No state is assigned here, so isStateInitialized stays false for this type.
            TransactionType.BACKUP -> {
                LogUtils().e("Backup transaction type is not managed yet !!")
            }

            TransactionType.RESTORATION -> {
                LogUtils().e("Restoration transaction type is not managed yet !!")
            }

            else -> {}
        }
    }

    /**
     * Sets the type only; no state or identity is set.
     */
    constructor(transfer: TransactionType) : this() {
        type = transfer
    }

    @Exclude
    lateinit var state: TransactionState

    @Expose
    var sourceIdentity : Identity? = null

    @Expose
    var targetIdentity : Identity? = null

    /**
     * True only when a source identity exists and its os equals "windows" exactly; a null source
     * gives false.
     */
    val isWindowsPhoneAsSource: Boolean
        get() = sourceIdentity?.os == "windows"

    /**
     * Sums the estimates of categories that are selected and have a non-zero count; for example,
     * two such categories with backup 10 and transfer 5, and backup 20 and transfer 8, give 43 for
     * SOURCE.
     */
    fun getTotalTime(type: Identity.DeviceType): Double {
        var counter = 0.0
        when(type) {
            Identity.DeviceType.SOURCE -> {
                // Used for display, don't take restoration into account
                val filter = categories.filter { it.selection && it.count > 0 }
                filter.forEach {
                    counter += when {
                        else -> {
                            // Normal case: we appear in source for backup
                            it.estimatedTimeForBackup + it.estimatedTimeForTransfer
                        }
                    }
                }
            }

            // For TARGET, a Windows source switches each category to transfer plus restoration
            // time; otherwise its estimatedDuration is added. With no qualifying category the
            // result is 0.0.
            Identity.DeviceType.TARGET -> {
                val filter = categories.filter { it.selection && it.count > 0 }
                filter.forEach {
                    counter += when {
                        isWindowsPhoneAsSource -> {
                            // In this case, we appear as target for restoration
                            it.estimatedTimeForTransfer + it.estimatedTimeForRestoration
                        }
                        else -> {
                            // Normal case: we appear in target for restoration
                            it.estimatedDuration
                        }
                    }
                }
            }
        }
        return counter
    }

    /**
     * Replaces the state with a fresh instance for the four listed types; any other type leaves
     * the current state, or its absence, untouched.
     */
    fun forceState(state: TransactionState.TransactionStateType) {
        when (state) {
            TransactionState.TransactionStateType.SETTING_UP -> {
                this.state = SettingUpTransferState()
            }

            TransactionState.TransactionStateType.IN_PROGRESS -> {
                this.state = InProgressTransferState()
            }

            TransactionState.TransactionStateType.DEVICES_SETUP -> {
                this.state = DevicesSetupTransferState()
            }

            TransactionState.TransactionStateType.COMPLETED_TRANSFER -> {
                this.state = CompletedTransferState()
            }

            else -> {}
        }
    }

    /**
     * Clone the transaction for a temporary usage (only the categories are copied)
     */
    fun cloneWithCategoriesOnly(): TransferTransaction {
        // The new object points to the same category list, so changes made through either one show
        // in both; every other field keeps its default value.
        val transferTransaction = TransferTransaction()
        transferTransaction.categories = categories
        return transferTransaction
    }

    /**
     * all on an empty selection returns true, so a transaction with no selected category counts as
     * successful.
     */
    fun getResult(): Boolean {
        return categories.filter { it.selection }.all { it.getResult() }
    }


    /**
     * Unlike getResult, success here depends only on every selected category having zero failed
     * elements.
     */
    fun getResultForWindowsPhone(): Boolean {
        return categories.filter { it.selection }.all { it.nbElementFailed == 0 }
    }


    fun toDAO(forInsertActe: Boolean = false): ActeTransfer {
        val daoTransfer = ActeTransfer()
        daoTransfer.annulation = this.isCanceled
        daoTransfer.emitter = sourceIdentity
        daoTransfer.receiver = targetIdentity
        daoTransfer.id = this.daoActeId
        daoTransfer.webserviceState = webserviceState
        // The estimate is always taken from the target's point of view, whatever side this device
        // is on.
        daoTransfer.estimeTime = this.getTotalTime(Identity.DeviceType.TARGET)
        this.startDate?.let { daoTransfer.dateDebut = it }
        this.endDate?.let { daoTransfer.dateFin = it }
        daoTransfer.categories = this.categories.map { appCategory ->
            appCategory.toDaoCategory(daoActeId ?: 0, forInsertActe)
        }.toMutableList()
        // result is left unset when both dates are equal, including both null, unless the
        // transaction was canceled; a session with a start date but no end date still gets a
        // result.
        if (this.startDate != this.endDate || this.isCanceled) {
            daoTransfer.result = this.getResult()
        }
        daoTransfer.token = this.token
        daoTransfer.idAcces = this.idAccess
        // The stored code is the numeric value of the error code, and the enum name of that code
        // is used as the message.
        error?.let {
            daoTransfer.errorCode = it.code.intValue
            daoTransfer.errorMessage = it.code.name
        }
        daoTransfer.udid= udid
        return daoTransfer
    }

    override fun toString(): String {
        var log = "TransferTransaction\n"
        log += "       Categories = \n"
        // Each category becomes one line with its type, count, selection, last transfer date when
        // known and performed count; media and MMS categories also show the download count and
        // progress.
        this.categories.forEachIndexed { index, categoryItem ->
            log += "             ${categoryItem.categoryType} ${categoryItem.count} is ${if(categoryItem.selection) "selected" else "not selected"} ${
                categoryItem.lastTransferDate?.let {
                    "last transfer date $it"
                } ?: " "
            }performed = ${categoryItem.nbElementPerformed}, ${
                if (categoryItem.isMediaCategory() || categoryItem.categoryType == CategoryType.MMS) {
                    "dl = ${categoryItem.nbMediaDownloaded} percent = ${categoryItem.downloadProgression}"
                } else {
                    ""
                }
            }"
            // The newline goes only between entries, so the text has no trailing line break.
            if (index < categories.size - 1) {
                log += "\n"
            }
        }
        return log
    }

    /**
     * intValue carries the numeric code for each type: 1, 2 and 3.
     */
    enum class TransactionType(val intValue: Int) {
        TRANSFER(1),
        BACKUP(2),
        RESTORATION(3)
    }

    /**
     * As an inner class, each ConnectionInfos keeps a reference to the transaction that created
     * it, alongside its connection flags and QR code.
     */
    inner class ConnectionInfos {
        var isConnected: Boolean = false
        var isWifiDirect: Boolean = false

        var qrCode: QrCode = QrCode("")
    }
}
