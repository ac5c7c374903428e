/*
 * Runs the device-setup step of a phone-to-phone transfer for either the sending (SOURCE) or
 * receiving (TARGET) phone. The source queries app categories, pairs, starts a websocket server
 * and shows a QR code holding its connection info. The target scans that code, pairs, then
 * connects as a websocket and HTTP sharing client. On the source, a three-count latch (categories
 * queried, websocket server up, HTTP server started or failed) must reach zero before the next
 * state starts, and a cancel drains it so the waiting thread exits. All callbacks update the
 * shared currentTransferTransaction, and tearDown detaches the listeners and the connectivity
 * receiver.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler

import com.privoria.phone2phone.communication.MessageManager
import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.connection.PairingManager
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.Identity.DeviceType
import com.privoria.phone2phone.model.QrCode
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_parents.DevicesSetupParentState
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.sdk.BackupController
import com.privoria.phone2phone.transferprotocoles.http.SharingManager
import com.privoria.phone2phone.transferprotocoles.wifimanager.WificonnectionManager
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.QRCodeGenerator
import com.privoria.phone2phone.utils.TagHelper
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.gson.Gson

import java.util.concurrent.CountDownLatch


import org.jetbrains.anko.doAsync

/**
 * One object implements the state and every listener interface, so the QR, pairing, websocket,
 * message and sharing events all reach the same fields. doAction sets those fields, and it runs
 * before any callback can arrive.
 */
class DevicesSetupTransferState : DevicesSetupParentState(), TransactionState,
    QRCodeReaderView.OnQRCodeReadListener, PairingManager.PairingListener, P2PWebsocketManager.WebsocketEvents, MessageManager.DeviceSetupEventListener, SharingManager.SharingEvents {

    /**
     * Created only on the source after pairing, so on the target it stays null until tearDown
     * tries to unregister it.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Holds the SSID recorded when the source finished pairing. ConnectivityReceiver compares
     * against it to detect a network switch.
     */
    private var currentSSID = ""

    /**
     * Assigned in doAction, so onConnectionFailed and treatQRCode rely on doAction having run
     * first.
     */
    private lateinit var pairingManager: PairingManager

    /**
     * Expects exactly three countDowns: one from onQueryCategoriesEnded, one from
     * onWebsocketServerStarted, and one from either onHTTPServerStarted or onHTTPServerStartError.
     * A latch cannot be reset, so each setup run needs a fresh state instance.
     */
    private val enqueueSourceJobs: CountDownLatch = CountDownLatch(3)
    private var isCanceled = false

    /**
     * Stores the transaction and context, registers this object for device-setup messages, builds
     * the PairingManager, then branches on device role. The INITIALIZATION dialog opened here is
     * closed after the latch on the source and after 120 ms on the target.
     */
    override fun doAction(transaction: TransferTransaction, context: Context) {
        LogUtils().d("")

        currentTransferTransaction = transaction
        this.context = context

        MessageManager.deviceSetupEventListener = this
        this.pairingManager = PairingManager(context, this, currentTransferTransaction)
        currentTransferTransaction.pairingManager = pairingManager
        transaction.ihmActions.displayDialog(DialogTypes.INITIALIZATION)
        when (transaction.identity.type) {
            DeviceType.SOURCE -> {
                transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_SOURCE_QRCODE)
                // Runs in the background because the await below blocks until all three source
                // jobs count down or a cancel drains the latch.
                doAsync {
                    transaction.ihmActions.displayQRCodeView()
                    queryCategories()
                    // The source pairs at once, while the target waits until treatQRCode has
                    // parsed a valid code.
                    pairingManager.start()
                    // This blocks the background thread until all three source jobs report in. The
                    // next state only starts after the categories and both servers are ready. A
                    // cancel releases the wait and the thread ends there.
                    enqueueSourceJobs.await()
                    if (isCanceled) return@doAsync
                    currentTransferTransaction.ihmActions.hideDialog()
                    LogUtils().d("three have finish")
                    TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
                }

            }
            DeviceType.TARGET -> {
                transaction.ihmActions.onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TARGET_QRCODE)
                transaction.ihmActions.displayQRCodeView()
                // The decoder view reports scans to onQRCodeRead on this object.
                transaction.ihmTargetActions?.configDecoderView(this)
                // The no-argument Handler binds to the calling thread's Looper, so this branch
                // must run on a thread that has one.
                Handler().postDelayed({
                    currentTransferTransaction.ihmActions.hideDialog()
                }, 120L)
            }
        }
    }

    /**
     * Hides the UI, stops the QR decoder, and detaches this object from MessageManager, the
     * websocket manager and the sharing manager. The receiver unregistration swallows the
     * exception raised when nothing was registered, as on the target.
     */
    override fun tearDown(transaction: TransferTransaction) {
        LogUtils().d()
        transaction.ihmActions.hideAllElements()
        currentTransferTransaction.ihmTargetActions?.removeDecoderView()
        currentTransferTransaction.ihmActions.hideDialog()
        MessageManager.deviceSetupEventListener = null
        currentTransferTransaction.communicationManager?.unregisterListener()
        currentTransferTransaction.sharingManager?.unregisterListener()
        unregisterConReceiver()
    }

    override fun doCancelAction(transaction: TransferTransaction, context: Context, sendMessageToOtherDevice: Boolean) {
        LogUtils().d("Send Message To Other device $sendMessageToOtherDevice")
        currentTransferTransaction.ihmActions.hideDialog()

        // The flag is true when the cancel starts on this device. It is false when the peer
        // already canceled, as from onTransactionCanceled, so no message is echoed back.
        if (sendMessageToOtherDevice)
            currentTransferTransaction.communicationManager?.sendMessage(
                TransactionManager.transaction.identity.type, WebsocketMessage.transactionCanceledMessage(
                    TransactionManager.transaction))

        TransactionManager.cleanOpenedProtocols(currentTransferTransaction)
        isCanceled = true
        // Counts down only what remains. For example, if categories already finished (count 2),
        // two calls release the awaiting thread, which then sees isCanceled and returns without
        // moving to the next state.
        while (enqueueSourceJobs.count > 0) enqueueSourceJobs.countDown()

        tearDown(transaction)
        transaction.ihmActions.backToMainMenu()
    }

    /**
     * Stores the new BackupController on the transaction before querying. The callback saves the
     * categories as a mutable list and counts the latch down once.
     */
    private fun queryCategories() {
        val backupController = BackupController(context).also { backupController ->
            currentTransferTransaction.backupController = backupController
        }

        backupController.queryCategories(object : BackupController.BackupCallBack {
            override fun onQueryCategoriesEnded(categories: List<AppCategory>) {
                LogUtils().d("onQueryCategoriesEnded : Got ${categories.size} categories queried")
                currentTransferTransaction.categories = categories.toMutableList()
                enqueueSourceJobs.countDown()
            }
        })
    }
    /**
     * A failed HTTP start still counts down, so the source thread does not wait forever.
     */
    override fun onHTTPServerStartError() {
        LogUtils().d("")
        enqueueSourceJobs.countDown()
    }
    override fun onHTTPServerStarted() {
        LogUtils().d("")
        enqueueSourceJobs.countDown()

        // If other jobs are still pending, this shows a waiting dialog. For example, when
        // categories are still loading (count 1 after this call), COMPUTES_DATA_SELECTION is
        // displayed until the latch reaches zero.
        if ( enqueueSourceJobs.count > 0)
            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.COMPUTES_DATA_SELECTION)
    }

    /**
     * Receives the peer's identity through MessageManager. An incompatible-message error cancels
     * at once. Otherwise the transaction returned by updateExistingTransaction becomes current,
     * the identities are filled in, and the HTTP server is started.
     */
    override fun onIdentityReceived(transferTransaction: TransferTransaction) {
        LogUtils().d("")
        if (transferTransaction.error?.code == TransactionError.ErrorCode.ERROR_INCOMPATIBLE_MESSAGE_RECEIVED) {
            currentTransferTransaction.targetIdentity = transferTransaction.targetIdentity
            cancelTransfertNotCompatibleTarget(transferTransaction)
        } else {
            // The flag is copied onto the current transaction before updateExistingTransaction
            // replaces the reference on the next line.
            currentTransferTransaction.connectionInfos.isWifiDirect = transferTransaction.connectionInfos.isWifiDirect
            currentTransferTransaction = TransactionManager.updateExistingTransaction(transferTransaction, true)
            currentTransferTransaction.targetIdentity = transferTransaction.targetIdentity
            currentTransferTransaction.sourceIdentity = currentTransferTransaction.identity
            if (checkIfVersionIsCompatible()) {
                // The HTTP server is created only after the peer's identity arrives. Its start or
                // error callback supplies the third countdown.
                createHTTPServer()
            } else {
                cancelTransfertNotCompatibleTarget(transferTransaction)
            }
        }
    }

    /**
     * Always records ERROR_VERSION_NOT_COMPATIBLE_TARGET, whatever error arrived, and cancels with
     * true so the peer is told.
     */
    private fun cancelTransfertNotCompatibleTarget(transferTransaction: TransferTransaction) {
        currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_VERSION_NOT_COMPATIBLE_TARGET)
        TransactionManager.cancelTransaction(currentTransferTransaction, context, true)
    }

    private fun checkIfVersionIsCompatible(): Boolean {
        LogUtils().d("")
        return true
    }

    /**
     * Uses the sharing manager created in onPairingFinish. If pairing has not finished, the safe
     * call does nothing.
     */
    private fun createHTTPServer() {
        currentTransferTransaction.sharingManager?.createServer(
            context,
            currentTransferTransaction.connectionInfos.isWifiDirect,
            currentTransferTransaction.connectionInfos.qrCode.ip
        )
    }

    /**
     * The peer already canceled, so false keeps this device from sending a cancel message back.
     */
    override fun onTransactionCanceled(transferTransaction: TransferTransaction) {
        LogUtils().d()
        TransactionManager.cancelTransaction(transferTransaction, context, false)
    }

    /**
     * Creates new websocket and sharing managers on each call and registers this object on both.
     * onConnectionFailed calls it again when it falls back from Wi-Fi Direct.
     */
    override fun onPairingFinish() {
        LogUtils().d("")
        currentTransferTransaction.communicationManager = P2PWebsocketManager().also {
            it.registerListener(this)
        }
        currentTransferTransaction.sharingManager = SharingManager().also {
            it.registerListener(this)
        }
        when (currentTransferTransaction.identity.type) {
            DeviceType.SOURCE -> {
                // The source publishes its QR code, opens the websocket server, and records the
                // SSID so that a network change can trigger a new QR code.
                generateQRCode(currentTransferTransaction)
                currentTransferTransaction.communicationManager?.createServer()
                currentSSID = GlobalUtils.getCurrentSSID(context)
                registerConReceiver()
            }
            DeviceType.TARGET -> {
                currentTransferTransaction.communicationManager?.createClient(
                    currentTransferTransaction.connectionInfos.qrCode.ip,
                    currentTransferTransaction.connectionInfos.qrCode.protocolEnum
                )
                // With Wi-Fi Direct the sharing client uses the fixed WIFIDIRECT_IP; otherwise it
                // uses the IP read from the QR code.
                currentTransferTransaction.sharingManager?.createClient(
                    context,
                    if (currentTransferTransaction.connectionInfos.isWifiDirect) Constants.COMMUNICATION.WIFIDIRECT_IP else currentTransferTransaction.connectionInfos.qrCode.ip
                )
            }
        }
    }

    /**
     * Closes the waiting dialog and lets TransactionError show the dialog for the given code.
     */
    override fun onPairingFailed(error: TransactionError.ErrorCode) {
        LogUtils().e("")
        currentTransferTransaction.ihmActions.hideDialog()

        val error = TransactionError(error)
        error.displayDialog(currentTransferTransaction)
    }

    override fun onWifiP2PDisable() {
        LogUtils().d("")
    }

    override fun onBackupDone() {
        TODO("not implemented")
    }

    /**
     * Proceeds only when the scanned QR code carries a protocol or a non-empty v. In that case it
     * sends this device's identity over the websocket and moves to the next state. Otherwise it
     * marks the source as incompatible and cancels with notification.
     */
    override fun onConnectionOpened() {
        LogUtils().d("")
        TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_CONNEXION_OK)

        if (currentTransferTransaction.connectionInfos.qrCode.protocol != null ||
            !currentTransferTransaction.connectionInfos.qrCode.v.isNullOrEmpty()) {
            currentTransferTransaction.ihmActions.hideDialog()
            currentTransferTransaction.communicationManager?.sendMessage(
                currentTransferTransaction.identity.type,
                WebsocketMessage.deviceIdentityMessage(currentTransferTransaction)
            )
            TransactionManager.goNextStateAndDoAction(currentTransferTransaction, context)
        } else {
            currentTransferTransaction.error = TransactionError(TransactionError.ErrorCode.ERROR_VERSION_NOT_COMPATIBLE_SOURCE)
            currentTransferTransaction.sourceIdentity = Identity()
            // A placeholder source identity is built for the error. For example, an empty
            // iosDeviceName yields os "android", and any name yields "ios".
            if (currentTransferTransaction.connectionInfos.qrCode.iosDeviceName.isNullOrEmpty()) {
                currentTransferTransaction.sourceIdentity!!.os = "android"
            } else {
                currentTransferTransaction.sourceIdentity!!.os = "ios"
            }

            TransactionManager.cancelTransaction(currentTransferTransaction, context, true)
        }
    }

    /**
     * The link is gone, so the cancel does not try to message the peer.
     */
    override fun onConnectionClosed() {
        LogUtils().d("")
        TransactionManager.cancelTransaction(currentTransferTransaction, context, false)
    }

    /**
     * On a Wi-Fi Direct failure, restores the previous Wi-Fi configuration and retries over normal
     * Wi-Fi. Without Wi-Fi Direct it shows PAIRING_FAILED.
     */
    override fun onConnectionFailed() {
        LogUtils().d("")
        currentTransferTransaction.ihmActions.hideDialog()

        if (currentTransferTransaction.connectionInfos.isWifiDirect) {
            TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_CONNEXION_KO_RETENTATIVE_WIFI)
            pairingManager.restoreConfig(object : WificonnectionManager.WifiConnectionListener {

                override fun onFirstConfigRestored() {
                    // Clearing the flag before retrying makes the target's sharing client use the
                    // QR IP. It also sends a second failure to the PAIRING_FAILED branch instead
                    // of looping.
                    currentTransferTransaction.connectionInfos.isWifiDirect = false
                    onPairingFinish()
                }
            })
        } else {
            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.PAIRING_FAILED)
        }
    }

    /**
     * Supplies one of the three source countdowns.
     */
    override fun onWebsocketServerStarted() {
        LogUtils().d("")
        enqueueSourceJobs.countDown()
    }

    /**
     * Listens for connectivity broadcasts so the source can regenerate its QR code when the Wi-Fi
     * network changes.
     */
    private fun registerConReceiver() {
        LogUtils().d("")
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        context.registerReceiver(connectivityReceiver, filter)
    }

    /**
     * Android throws IllegalArgumentException for a receiver that was never registered, which this
     * catch absorbs.
     */
    private fun unregisterConReceiver() {
        try {
            context.unregisterReceiver(connectivityReceiver)
        } catch (exception: Exception) {
        }
    }

    /**
     * Generate QRCode for Source
     *
     * @param transaction Transaction
     */
    private fun generateQRCode(transaction: TransferTransaction) {
        // Serializes the QR data with Gson and renders it off the main thread. onQrCodeGenerated
        // and hideDialog are therefore called from that background thread.
        LogUtils().d()

        doAsync {
            val qrCode: Bitmap = QRCodeGenerator.toBitmap(Gson().toJson(transaction.connectionInfos.qrCode))
            transaction.ihmSourceActions?.onQrCodeGenerated(qrCode)
            currentTransferTransaction.ihmActions.hideDialog()

        }
    }

    /******************************************
     **************** QRCODE ******************
     ******************************************/

    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
        if (text != null) {
            // Stops further scan callbacks before parsing, so one code is handled at a time. An
            // invalid code restarts the decoder in treatQRCode.
            currentTransferTransaction.ihmTargetActions?.removeListener()
            this.treatQRCode(text)
        } else {
            LogUtils().d("onQrCodeRead: Message QRCode null")
        }
    }

    /**
     * Parse the scanned QR code and start pairing if it is valid
     *
     * @param text Scanned QR code content
     */
    private fun treatQRCode(text: String) {
        // Parses the scanned JSON into a QrCode. A valid code configures the connection and starts
        // pairing; an invalid one reopens the scanner.
        var qrCode: QrCode? = null

        try {
            qrCode = GlobalUtils.gsonBuilder.
            fromJson<QrCode>(
                text,
                QrCode::class.java
            )
        } catch (e: Exception) {
            // A parse failure leaves qrCode null, which the check below treats as an invalid code.
            e.message?.let {
                LogUtils().e("Erreur transformation qrcode lu en JSON", it)
            }
        }

        if (qrCode != null && qrCode.isValid()) {
            TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_QRCODE_SCANNE)
            LogUtils().i(qrCode.toString())
            currentTransferTransaction.connectionInfos.qrCode = qrCode
            // Wi-Fi Direct is inferred when the code names a device or an SSID. For example, a
            // code with ssid set and deviceName null gives true, and one with both empty gives
            // false.
            currentTransferTransaction.connectionInfos.isWifiDirect = !qrCode.deviceName.isNullOrEmpty() || !qrCode.ssid.isNullOrEmpty()
            currentTransferTransaction.ihmTargetActions?.removeDecoderView()
            currentTransferTransaction.ihmActions.onBubbleTextChange(BubbleTextTypes.CONNECTION_TO_EMITTER)
            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.WAITING_EMITTER_CONNECTION)
            pairingManager.start()

        } else {
            LogUtils().d("QRCode non valide")
            // The scanner restarts so the user can try another code.
            currentTransferTransaction.ihmTargetActions?.startDecoderView()
            currentTransferTransaction.ihmActions.displayDialog(DialogTypes.WRONG_QRCODE)
        }

    }

    override fun nextState(): TransactionState {
        return SettingUpTransferState()
    }

    /**
     * canReturnPreviousState returns false, so this fresh instance of the same state is not
     * reached by normal navigation.
     */
    override fun previousState(): TransactionState {
        return DevicesSetupTransferState()
    }

    override fun getStringValue(): String {
        return this.getStateType().toString()
    }

    override fun getStateType(): TransactionState.TransactionStateType {
        return TransactionState.TransactionStateType.DEVICES_SETUP
    }

    override fun canGoNextState(): Boolean {
        return true
    }

    override fun canReturnPreviousState(): Boolean {
        return false
    }

    /**
     * Fires on connectivity changes. When a connected network reports an SSID that differs from
     * currentSSID and is not blank, it refreshes the IP, regenerates the QR code and stores the
     * new SSID.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)

            // If network is connected
            if (networkInfo != null) {

                if (networkInfo.isConnected) {
                    val ssid = GlobalUtils.getCurrentSSID(context)
                    if (!GlobalUtils.isSSIDEqual(ssid,currentSSID) && ssid != "") {
                        LogUtils().d("SSID has changed, new one is $ssid")
                        currentTransferTransaction.ihmActions.displayDialog(DialogTypes.QRCODE_REGENERATION)
                        //Regenerate QR Code with the new IP
                        currentTransferTransaction.connectionInfos.qrCode.ip = GlobalUtils.getWifiIpAddress()
                        generateQRCode(currentTransferTransaction)
                        // The stored SSID is updated so later broadcasts for the same network do
                        // not regenerate the code again.
                        currentSSID = ssid
                    }
                }
            }
        }
    }


}
