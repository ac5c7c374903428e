/*
 * Base fragment for both ends of a phone-to-phone transfer screen. It implements the IHMActions
 * callbacks that a transfer transaction calls to drive the UI, and forwards each one to
 * TransferTransactionViewModel on the UI thread. It creates the shared TransferTransaction held in
 * TransactionManager.transaction and picks the source or target role by whether it is an
 * EmitterFragment. On the target, a completed transaction is saved into the instance-state bundle
 * under "STATE" and rebuilt from there. Dialogs are shown through private Runnables run on the
 * activity's UI thread, into two slots, progressDialog and popup, each holding only the latest
 * dialog; displayDialog maps every DialogTypes value to a message, analytics tags and button
 * actions.
 */
package com.privoria.phone2phone.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.Formatter
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privoria.phone2phone.R
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.activities.MainActivityParent
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.flavorclasses.EventsManagerParent
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_transfer.CompletedTransferState
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiP2PAccessPoint
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.DeviceUtils
import com.privoria.phone2phone.utils.FragmentManagerUtils
import com.privoria.phone2phone.utils.GPSUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.PopupParent
import com.privoria.phone2phone.utils.SMSAppUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.UIThreadManager
import com.privoria.phone2phone.viewmodel.IHMActions
import com.privoria.phone2phone.viewmodel.P2PEventhandler
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.romainpiel.shimmer.Shimmer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Open so that emitter and receiver fragments can extend it; launchShimmer and
 * displayDataTableImpl do nothing here and only take effect when a subclass overrides them.
 */
open class TransferFragmentParent : Fragment(), MyFragment, IHMActions {


    // Déclaration de la gestion du shimmer
    protected var shimmer : Shimmer = Shimmer().apply { setDuration(1500) }

    // ViewModel Data associé à la vue
    protected lateinit var binding: ViewDataBinding
    /**
     * Created lazily on first access and then reused, so every UI callback below updates the same
     * TransferTransactionViewModel instance.
     */
    protected val viewModel by lazy { TransferTransactionViewModel() }


    // Dialog de progression
    internal var progressDialog: Popup? = null
    /**
     * Slot for the latest non-progress dialog. Each showDialog runnable dismisses what is here
     * before replacing it, and button actions close it through popup?.dismiss(). Because it is
     * separate from progressDialog, a progress dialog and a popup can be open at the same time.
     */
    var popup: Popup? = null
    protected var eventHandler: P2PEventhandler = P2PEventhandler()

    /**
     * Set in onActivityCreated. The three showDialog overloads do nothing while it is null,
     * whereas showProgressDialog uses activity directly.
     */
    protected var mainActivity: MainActivity? = null

    // Dernier pourcentage de progression enregistré
    var lastProgress: Int = 0

    // pour afficher le message d'erreur si l'application SMS par défaut a déjà été demandée
    private var alreadyAskingSMSAppDefault = false



    /**
     * Read from the application title string on each access, so it needs the fragment to be
     * attached to a context.
     */
    override val fragmentName: String get() {
        return getString(R.string.application_title)
    }

    /**
     * Binds the host activity and sends toolbar navigation to onBackButtonPressed. When the saved
     * bundle holds a "STATE" entry, it rebuilds the completed target-side transaction that
     * onSaveInstanceState wrote.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LogUtils().i()
        super.onActivityCreated(savedInstanceState)

        if (activity != null) {
            // The cast throws ClassCastException if the host is any other activity; other members
            // rely on MainActivity specifics such as menuManager and fragment.
            mainActivity = activity as MainActivity
            mainActivity?.onSectionAttached()
        }

        // Called here and again from onClick so that toolbar navigation clicks reach this
        // fragment's back handling.
        overrideMenuClick()

        if (savedInstanceState != null) {
            // Only onSaveInstanceState writes this key, and only for a completed target
            // transaction, so its presence means the screen must show the end-of-transfer recap.
            val states = savedInstanceState.getString("STATE")
            if (states != null) {
                LogUtils().i()
                // La variable savedInstanceState contient quelque chose
                // => on restaure l'état "Complété dans le cas Cible"  :
                // - On supprime tous les éléments hors dialog des écrans

                // - Puis on regénére la vue des données transférées
                //  et on lit la string en une Transaction :
                val transaction = GlobalUtils.gsonBuilder.fromJson(states, TransferTransaction::class.java)

                // The UI is reset and any dialog closed before the outcome text and recap table
                // are shown, so nothing from an earlier step stays visible.
                hideAllElements()
                hideDialog()

                // Outcome mapping: a transaction with result true and not canceled shows SUCCEED;
                // a canceled one shows the CANCELED text; a non-canceled one with result false
                // shows the FAILED text.
                if (transaction.getResult() && !transaction.isCanceled) {
                    onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_SUCCEED)
                } else if (transaction.isCanceled) {
                    onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_CANCELED)
                } else {
                    onBubbleTextChange(BubbleTextTypes.INSTRUCTION_TRANSFER_FAILED)
                }

                // RECAP_RECEIVER is used because only target-side transactions are ever saved; the
                // table is drawn from the deserialised transaction.
                displayDataTable(CategoriesTable.CategoriesTableType.RECAP_RECEIVER, transaction)


                // Ensuite on restaure les valeurs de la transactions

                // Puis on initialise l'identity
                transaction.ihmActions = this
                // ihmActions was just pointed at this new fragment because the restored object
                // came from JSON. The identity is likewise rebuilt from the current Wi-Fi IP
                // address and application context, replacing whatever identity was read back.
                val identity = Identity(Identity.DeviceType.TARGET, GlobalUtils.getWifiIpAddress())
                identity.initWithContext(activity!!.applicationContext)
                // On ajoute l'identité
                transaction.identity = identity

                // On ajoute l'état attendu : Completed
                transaction.state = CompletedTransferState().onInstanceState(transaction)

                // Publishing the rebuilt transaction globally lets later callbacks such as
                // onBackButtonPressed see CompletedTransferState and go straight to the main menu
                // instead of asking to cancel.
                TransactionManager.transaction = transaction


            }
        }
    }

    /**
     * Only logs after the superclass call; no dialog or transaction cleanup happens here.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils().i()
    }

    override fun onResume() {
        super.onResume()
        LogUtils().i()
    }


    /**
     * Saves the transaction only when this device is the target and the transfer is completed. In
     * every other state nothing is saved, so a recreated fragment starts without the recap.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Dans le cas de la cible, si l'état est transfert complété :
        // On sauvegarde la transaction nécessaire à la reconstruction de l'état completed

        if (TransactionManager.transaction.state is CompletedTransferState && TransactionManager.transaction.identity.type == Identity.DeviceType.TARGET) {

            // The whole transaction is serialised with the shared Gson builder; after reading it
            // back, onActivityCreated replaces its identity, state and ihmActions.
            outState.putString("STATE", GlobalUtils.gsonBuilder.toJson(TransactionManager.transaction))
        }
        LogUtils().i()
    }

    override fun onStop() {
        super.onStop()
        LogUtils().i()
    }

    /**
     * Starts a fresh transaction: frees memory, restarts WebsocketMessage numbering at 0, keeps
     * the screen on and stores a new TransferTransaction in TransactionManager. If the fragment is
     * detached, only the memory release and the counter reset happen.
     */
    protected fun instantiateTransaction() {
        DeviceUtils.freeMemory()
        WebsocketMessage.messageId = 0
        if (activity != null) {
            val fragmentActivity = activity as FragmentActivity
            // Keeps the display from sleeping while this window is shown during the transfer.
            fragmentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val type = TransferTransaction.TransactionType.TRANSFER
            // The role comes from the concrete subclass: an EmitterFragment is the SOURCE, and any
            // other subclass is the TARGET.
            val identity = Identity(if (this is EmitterFragment) Identity.DeviceType.SOURCE else Identity.DeviceType.TARGET, GlobalUtils.getWifiIpAddress())
            identity.initWithContext(fragmentActivity.applicationContext)
            // Passing this makes the fragment the transaction's IHMActions target, so state
            // changes call back into the methods below.
            val transaction = TransferTransaction(type, identity, this)
            // Ajout de l'ID de la transaction, son proprietaire est la source
            if (this is EmitterFragment) {
                // Only the source assigns the id. For example, a transfer started at 14:05:09.123
                // gets P2P_TR_14-05-09.123, formatted with the default locale.
                transaction.udid = "P2P_TR_" + SimpleDateFormat("HH-mm-ss.SSS", Locale.getDefault()).format(Date())
            }

            // Replaces any previous global transaction, which is then no longer reachable through
            // TransactionManager.
            TransactionManager.transaction = transaction
        }
    }

    /**
     * Maps each BubbleTextTypes value to a string resource. The when has no else, so it must cover
     * every enum value, and a new value needs a branch here. The string is resolved inside the
     * UI-thread block, and the update is dropped if the fragment has been detached by then.
     */
    override fun onBubbleTextChange(type: BubbleTextTypes) {
        val resId = when (type) {
            BubbleTextTypes.CONNECTION_TO_EMITTER -> R.string.label_state_connection
            BubbleTextTypes.INSTRUCTION_SOURCE_QRCODE -> R.string.label_instructions_QRCode
            BubbleTextTypes.INSTRUCTION_TARGET_QRCODE -> R.string.label_instructions_waiting_QRCode
            BubbleTextTypes.INSTRUCTION_SOURCE_SELECT_DATA -> R.string.label_instructions_select_data_emitter
            BubbleTextTypes.INSTRUCTION_TARGET_SELECT_DATA -> R.string.label_instructions_select_data_receiver
            BubbleTextTypes.INSTRUCTION_TRANSFER_CANCELED -> R.string.message_transfer_canceled
            BubbleTextTypes.INSTRUCTION_TRANSFER_IN_PROGRESS -> R.string.message_transfer_inProgress
            BubbleTextTypes.INSTRUCTION_TRANSFER_SUCCEED -> R.string.message_transfer_ok
            BubbleTextTypes.INSTRUCTION_TRANSFER_FAILED -> R.string.message_transfer_ko
        }
        doActionOnUIThread {
            if(activity !=null){
                viewModel.setBubbleText(activity!!.getString(resId))
            }
        }

    }

    /**
     * Shown after the Constants.QRCODE.DELAY_TO_DISPLAY_VIEW delay, whereas hideQRCodeView is
     * queued at once.
     */
    override fun displayQRCodeView() {
        doActionOnUIThreadWithdelay({
            viewModel.displayQrCode()
       }, Constants.QRCODE.DELAY_TO_DISPLAY_VIEW)
    }

    override fun hideQRCodeView() {
        doActionOnUIThread {
            viewModel.hideQrCode()
        }
    }

    override fun hideAllElements() {
        doActionOnUIThread { viewModel.hideAllElements() }
    }


    /**
     * Starts the shimmer if it is not animating, which is a no-op unless a subclass overrides
     * launchShimmer. lastProgress only moves upward and is used only for logging, while the view
     * model receives every value. For example, 40 arriving after 55 is still displayed, but
     * lastProgress stays 55.
     */
    override fun changeProgressBarValue(progress: Int) {
        if(!shimmer.isAnimating) launchShimmer()
        if(lastProgress<progress)
        {
            lastProgress = progress
            LogUtils().d("Update de la progression : $progress")
        }
        doActionOnUIThread {
            viewModel.changeProgressvalue(progress)
        }
    }

    override fun displayProgressText(text: String) {
        doActionOnUIThread {
            viewModel.changeProgressText(text)

        }

    }

    /**
     * The text is cleared by setting it to an empty string rather than by hiding a view.
     */
    override fun hideProgressText() {
        doActionOnUIThread {
            viewModel.changeProgressText("")
        }

    }

    /**
     * Passes one empty string as args. As a result, ERRORCAPACITY falls back to 0.0,
     * OLD_TRANSFER_EXISTS gets an empty name and false, and WIFI_DIRECT_PBC_FAILED skips the
     * access point.
     */
    override fun displayDialog(dialogType: DialogTypes){
        displayDialog(dialogType,"")
    }

    /**
     * Central switch from dialog type to what the user sees. Progress types go to
     * showProgressDialog and the progressDialog slot; all others go to a showDialog overload and
     * the popup slot, with their actions handed to Popup. Extra data arrives through args and is
     * type-checked before use, and unlisted types fall through to the empty else.
     */
    override fun <T> displayDialog(dialogType: DialogTypes, vararg args: T) {
        LogUtils().d("DisplayDialog ${dialogType.name}")

        when (dialogType) {
            DialogTypes.WAITING_EMITTER_CONNECTION -> {
                val message = getString(R.string.label_state_connection)
                showProgressDialog(message, false)
            }

            DialogTypes.INITIALIZATION -> {

                val message = getString(R.string.label_dialog_init)
                showProgressDialog(message, false)
            }
            DialogTypes.QRCODE_REGENERATION -> {
                val message = getString(R.string.label_dialog_regenQrCode)
                showProgressDialog(message, false)
            }

            DialogTypes.RETRY_CONNECTION -> {
                val message = getString(R.string.label_state_connection_retry)

                showProgressDialog(message, false)
            }

            DialogTypes.P2P_DISABLE -> {
                val message = getString(R.string.label_dialog_p2p_disable)

                showDialog(message, false, {
                    if (activity != null) {
                        // false is passed here and in the Wi-Fi and pairing branches, whereas the
                        // user-confirmed cancel in CONFIRM_CANCEL passes true.
                        TransactionManager.cancelTransaction(TransactionManager.transaction, activity!!.applicationContext, false)
                    }
                    popup?.dismiss()
                })
            }

            DialogTypes.CONNECTION_LOST -> {
                // setCurrentScreen runs before the popup is shown, and addingLogEvent runs with
                // the button label on read; together they record the screen and the user's answer
                // for analytics.
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_CONNEXION_INTERROMPUE)
                val message = getString(R.string.label_dialog_com_aborted)

                showDialog(message, false, object : PopupParent.PopupEventListener{
                    override fun onPopupRead() {
                        TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_CONNEXION_INTERROMPUE, popup!!.validButton.text.toString())
                    }
                })
            }

            DialogTypes.INCOMPATIBLE_VERSION_NEW-> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_VERSION_OBSOLETE_TELEPHONE_APPAIRE)
                val transaction = TransactionManager.transaction
                val peerLabel: String
                val storeLabel: String
                // The peer is the other device: on the source, the store label follows
                // targetIdentity.os, and on the target it follows sourceIdentity.os. Only the
                // exact value "ios" selects the iOS store; null or any other value gives the
                // Android store.
                if (transaction.identity.type == Identity.DeviceType.SOURCE) {
                    peerLabel = getString(R.string.label_cible).lowercase()
                    if (transaction.targetIdentity?.os == "ios") {
                        storeLabel = getString(R.string.label_store_ios)
                    } else {
                        storeLabel = getString(R.string.label_store_android)
                    }
                } else {
                    peerLabel = getString(R.string.label_source).lowercase()
                    if (transaction.sourceIdentity?.os == "ios") {
                        storeLabel = getString(R.string.label_store_ios)
                    } else {
                        storeLabel = getString(R.string.label_store_android)
                    }
                }
                // Format arguments in order: application title, lower-cased peer label, store
                // label; the resource needs three placeholders in that order.
                val message = String.format(getString(R.string.label_dialog_incompatible_version), getString(R.string.application_title), peerLabel, storeLabel)
                showDialog(message, false, object : PopupParent.PopupEventListener{
                    override fun onPopupRead() {
                        TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_VERSION_OBSOLETE_TELEPHONE_APPAIRE, popup!!.validButton.text.toString())
                        // After logging, the user is sent back to the main menu, ending this
                        // screen; INCOMPATIBLE_VERSION_OLD does the same with the generic update
                        // text.
                        backToMainMenu()
                    }
                })
            }

            DialogTypes.INCOMPATIBLE_VERSION_OLD -> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_VERSION_OBSOLETE_TELEPHONE_APPAIRE)
                val message = getString(R.string.label_popup_update)

                showDialog(message, false, object : PopupParent.PopupEventListener{
                    override fun onPopupRead() {
                        TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_VERSION_OBSOLETE_TELEPHONE_APPAIRE, popup!!.validButton.text.toString())
                        backToMainMenu()
                    }
                })
            }

            DialogTypes.CONFIRM_CANCEL -> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_ANNULATION_TRANSFERT)
                val message = getString(R.string.label_confirm_cancel)

                // Yes logs, cancels the transaction with true and closes the popup. No only logs
                // and closes it, leaving the transfer running. Unlike most popups here, this one
                // is created cancellable.
                showDialog(message,true, {TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_ANNULATION_TRANSFERT, getString(R.string.common_yes))
                    if (activity != null) {
                        TransactionManager.cancelTransaction(TransactionManager.transaction, activity!!.applicationContext, true)
                    }
                    popup?.dismiss()
                },
                        {TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_ANNULATION_TRANSFERT, getString(R.string.common_no))
                    popup?.dismiss()},positiveActionText = getString(R.string.common_yes),negativeActionText = getString(R.string.common_no))

            }

            DialogTypes.CANCEL_TRANSFER -> {
                val message = getString(R.string.label_dialog_canceling_transfer)

                showProgressDialog(message, false)
            }

            DialogTypes.ASK_SMS_DEFAULT_APP -> {
                var message: String
                // si déjà demandé, on affiche le message d'erreur
                if(alreadyAskingSMSAppDefault) {
                    // The first request shows the explanatory text; any later request in this
                    // fragment's life shows the error text, because the flag is set below and
                    // never reset. Android 10 (Q) and later use separate strings, and the
                    // explanatory one is filled with the application title.
                    message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        getString(R.string.label_receiver_change_sms_error_q)
                    else
                        getString(R.string.label_receiver_change_sms_error)
                }
                else
                {
                    message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        getString(R.string.label_receiver_change_sms_q, getString(R.string.application_title))
                    else
                        getString(R.string.label_receiver_change_sms)
                }


                alreadyAskingSMSAppDefault = true
                TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_PERMISSION_SMS_REQUISE)
                showDialog(message, false, object : PopupParent.PopupEventListener{

                    override fun onPopupRead() {
                        if(activity != null) {
                            SMSAppUtils.setAppDefault(activity!!)
                        }
                    }
                })
            }

            DialogTypes.RESTORE_SMS_DEFAULT_APP -> {
                // si l'application SMS par défaut de l'utilisateur est déjà restaurée, on ne fait rien
                val context = context

                // Nothing happens if there is no context, or if the user's previous SMS app is
                // already reported as restored. On Q and later, the restore runs only after the
                // explanation popup is read; below Q it starts at once with no dialog.
                if(context != null && !SMSAppUtils.isDefaultSMSUserRestored(context))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_POPIN_APPLICATION_SMS_DEFAULT)
                        val message = getString(R.string.permissions_sms_q_giveback)
                        showDialog(message, false, object: PopupParent.PopupEventListener{

                            override fun onPopupRead() {
                                TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_POPIN_APPLICATION_SMS_DEFAULT, popup!!.validButton.text.toString())
                                if(activity != null) {
                                    SMSAppUtils.restoreAppDefault(activity!!)
                                }
                            }

                        })

                    } else {
                        if(activity != null) {
                            SMSAppUtils.restoreAppDefault(activity!!)
                        }
                    }
                }
            }

            DialogTypes.DATA_SELECTION_CREATION -> {
                val message = getString(R.string.label_instructions_select_data_receiver)

                // DATA_SELECTION_CREATION is the only progress dialog created cancellable.
                showProgressDialog(message, true)
            }

            DialogTypes.COMPUTES_DATA_SELECTION -> {
                val message = getString(R.string.label_dialog_calcul_donnees)

                showProgressDialog(message, false)
            }

            DialogTypes.ERROR_NOT_ENOUGHT_SPACE -> {
                val message = getString(R.string.label_dialog_error_notenough_space)

                showDialog(message, false)
            }

            DialogTypes.ERROR_MALFORMED_LIST, DialogTypes.DOWNLOAD_LIST_FAILED -> {
                // A malformed list and a failed download share one message and one analytics tag.
                TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_POPIN_DOWNLOADLIST_INDECHIFFRABLE)
                val message = getString(R.string.label_dialog_error_list_malformed)

                showDialog(message, false, {
                    TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_POPIN_DOWNLOADLIST_INDECHIFFRABLE, getString(R.string.common_ok))
                    dismissDialog()
                })
            }

            DialogTypes.ERRORCAPACITY -> {
                // args[0] must be a Double; anything else gives 0.0. The value is truncated with
                // toLong and formatted as a short file size, for example 1500000.0 shows as about
                // 1.5 MB depending on locale.
                val capaciteSourceScreen = if(args.isNotEmpty() && args[0] is Double) args[0] as Double else 0.0
                // The screen tag active before this popup is saved and put back when OK is
                // pressed, so analytics resumes on the previous screen.
                val tagScreen = TagHelper.actualScreen
                TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_POPIN_STOCKAGE_INSUFFISANT)
                val message = getString(R.string.label_dialog_error_capacity, String.format("%s", Formatter.formatShortFileSize(context, capaciteSourceScreen.toLong())))
                showDialog(message, true, {
                    TagHelper.addingLogEvent(TagHelper.ItemID.SOURCE_POPIN_STOCKAGE_INSUFFISANT, getString(R.string.common_ok))
                    if(tagScreen != null) {      // on revient à la valeur précédente
                        TagHelper.setCurrentScreen(tagScreen)
                    }
                    dismissDialog()
                })

            }

            DialogTypes.UPDATE_NEEDED -> {
                val message = getString(R.string.label_popup_update)
                showDialog(message, false, {
                    val context = context
                    if (context != null) {
                        val appPackageName = context.packageName
                        try {
                            // The store app link is tried first; if no activity can handle it, the
                            // same package is opened through the web store address. After either
                            // attempt the dialog closes and the activity finishes.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                        } catch (anfe: ActivityNotFoundException) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                        }

                    }
                    dismissDialog()
                    if (activity != null) {
                        activity!!.finish()
                    }
                })
            }

            DialogTypes.WRONG_QRCODE -> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_POPIN_MAUVAIS_QRCODE)
                val message = getString(R.string.label_instructions_wrong_qrcode)

                showDialog(message, false, {
                    TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_POPIN_MAUVAIS_QRCODE, getString(R.string.common_ok))
                    // On a receiver whose current state reads QR codes, that state is registered
                    // again as a listener so scanning resumes after a wrong code; other fragments
                    // only close the dialog.
                    if (this is ReceiverFragment && TransactionManager.transaction.state is QRCodeReaderView.OnQRCodeReadListener) {
                        addListener(TransactionManager.transaction.state as (QRCodeReaderView.OnQRCodeReadListener))
                    }
                    dismissDialog()
                })

            }

            DialogTypes.WIFI_NOT_CONNECTED -> {
                val message = getString(R.string.message_invalid_qr_code)

                // Acting on the popup cancels the transfer and opens the system Wi-Fi settings;
                // with no activity, only the popup closes.
                showDialog(message, false, {
                    if (activity != null) {
                        TransactionManager.cancelTransaction(TransactionManager.transaction, activity!!.applicationContext, false)
                        activity!!.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                    popup?.dismiss()
                })
            }

            DialogTypes.ASK_GPS_LOCATION -> {
                val message = getString(R.string.label_popup_ask_localisation)

                // GPSUtils.turnGPSOn is called only while a context is attached; the popup closes
                // either way.
                showDialog(message, false, {if(context != null) GPSUtils.turnGPSOn(context!!)
                                            popup?.dismiss()})
            }

            DialogTypes.WIFI_DIRECT_PBC_FAILED -> {

                val message = getString(R.string.label_popup_wifi_direct_pbc_failed)
                showDialog(message, false, {
                    // An optional WifiP2PAccessPoint in args[0] is switched to its display method;
                    // without one, the popup only closes.
                    if(args.isNotEmpty() && args[0] is WifiP2PAccessPoint)
                    {
                        (args[0] as WifiP2PAccessPoint).switchToDisplayMethod()
                    }
                    popup?.dismiss()
                })

            }

            DialogTypes.PAIRING_FAILED -> {
                val message = getString(R.string.message_fail_connection_receiver)
                showDialog(message, false, {
                    if (activity != null) {
                        // The label is read through safe calls, so a missing popup or text logs
                        // the string "null" rather than throwing.
                        TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_CONNEXION_KO_RETENTATIVE_KO, popup?.validButton?.text.toString())
                        TransactionManager.cancelTransaction(TransactionManager.transaction, this.activity!!.applicationContext, false)
                        activity!!.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                    popup?.dismiss()
                })
            }

            DialogTypes.OLD_TRANSFER_EXISTS -> {
                // args[0] is the old transfer's name (default empty) and args[1] says whether it
                // terminated (default false). For example, arguments (name, true) select the
                // complete-transfer wording.
                val oldTransferName = if(args.isNotEmpty() && args[0] is String) args[0] as String else ""
                val oldTransferTerminated = if(args.size > 1 && args[1] is Boolean) args[1] as Boolean else false

                val message = when(oldTransferTerminated)
                {
                    true -> getString(R.string.label_dialog_has_old_complet_transfert,oldTransferName)
                    else -> getString(R.string.label_dialog_has_old_transfer,oldTransferName)
                }

                // Continue keeps the previous selection and only closes the popup.
                val actionGauche: () -> Unit = {
                    TagHelper.addingLogEvent(TagHelper.ItemID.SOURCE_REPRISE_CONTEXTE,getString(R.string.common_btn_continue))
                    TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_SELECTION_DONNEES_REPRISE)
                    popup?.dismiss()
                }

                // Restart clears the categories' saved data through TransactionManager and redraws
                // the SELECTION_DATA table from the current transaction.
                val actionDroite = {
                    TagHelper.addingLogEvent(TagHelper.ItemID.SOURCE_REPRISE_CONTEXTE,getString(R.string.common_btn_relance))
                    TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_SELECTION_DONNEES)
                    TransactionManager.removeAllCategoriesDate()
                    displayDataTable(CategoriesTable.CategoriesTableType.SELECTION_DATA, TransactionManager.transaction)
                }

                // Arguments are positional: the left action is the positive one and the right
                // action the negative one, and the button texts follow in the same order.
                showDialog(message, true, actionGauche, actionDroite, getString(R.string.common_btn_continue),getString(R.string.common_btn_relance))
            }

            DialogTypes.APP_KILL -> {
                val message = getString(R.string.label_error_userkillapp)
                showDialog(message, false)
            }

            DialogTypes.APP_CRASH_SOURCE -> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_INFO_CRASH_TELEPHONE_APPAIRE)
                // The empty second argument fills the resource's placeholder with nothing.
                val message = getString(R.string.label_error_app_crash_on_source,"")
                showDialog(message, false, {
                    TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_INFO_CRASH_TELEPHONE_APPAIRE, popup!!.validButton.text.toString())
                    popup?.dismiss() }
                )
            }

            DialogTypes.APP_CRASH_TARGET -> {
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_INFO_CRASH_TELEPHONE_APPAIRE)
                val message = getString(R.string.label_error_app_crash_on_target,"")
                showDialog(message, false, {
                    TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_INFO_CRASH_TELEPHONE_APPAIRE, popup!!.validButton.text.toString())
                    popup?.dismiss() }
                )
            }

            else -> {}
        }
    }

    /**
     * Replaces the current screen with the default main fragment; nothing happens while the
     * fragment is detached.
     */
    override fun backToMainMenu() {
        if (activity != null) {
            FragmentManagerUtils.backToDefaultMainFragment(activity as AppCompatActivity)
        }
    }

    /**
     * Empty hook called by changeProgressBarValue whenever the shimmer is not animating. A
     * subclass without an override therefore gets this call on every progress update.
     */
    open fun launchShimmer() {
        // Non Implémenté, nécessaire seulement pour les écrans disposant d'un shimmer
    }

    /**
     * Closes both the progress dialog and the popup, not just one of them.
     */
    override fun hideDialog() {
        dismissDialog()
    }


    /**
     * Delegates to the open displayDataTableImpl, which does nothing here. Only subclasses that
     * override it draw a table, including on the restore path in onActivityCreated.
     */
    override fun displayDataTable(type: CategoriesTable.CategoriesTableType, transaction: TransferTransaction) {

        displayDataTableImpl(type,transaction)
    }

    open fun displayDataTableImpl(type: CategoriesTable.CategoriesTableType, transaction: TransferTransaction){

        // non implémenté
    }

    override fun displayQuitFooter() {

        doActionOnUIThread {
            viewModel.displayQuitFooter()
        }
    }

    /**
     * Only TRANSFER_END_QUIT_CLICK is handled: it forwards this device's role and the transaction
     * token to the activity's events manager, and the host must be a MainActivityParent. Other
     * actions are ignored.
     */
    override fun doEventManagerAction(action: EventsManagerParent.EventManagerActions) {

        when(action)
        {
            EventsManagerParent.EventManagerActions.TRANSFER_END_QUIT_CLICK -> {
                (activity as MainActivityParent)
                        .eventsManager
                        .onTransfertFragmentButtonQuitEvent(TransactionManager.transaction.identity.type, TransactionManager.transaction.token)
            }

            else -> {}
        }
    }


    /**
     * Once the transfer is completed, BACK goes straight to the main menu; in any other state it
     * asks for confirmation through CONFIRM_CANCEL.
     */
    override fun onBackButtonPressed() {
        LogUtils().d("")
        val transaction = TransactionManager.transaction
        val state = transaction.state
        if (state is CompletedTransferState) {
            TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_CIBLE_RETOUR_ACCUEIL)
            backToMainMenu()
        } else {
            displayDialog(DialogTypes.CONFIRM_CANCEL)
        }
    }


    /**
     * Registers this fragment as MainActivity's current fragment; no-op while detached.
     */
    override fun setFragment() {
        if (activity != null) {
            (activity as MainActivity).fragment = this
        }
    }

    /**
     * Any click routed to this fragment installs the toolbar navigation redirect again.
     */
    override fun onClick(v: View?) {
        overrideMenuClick()

    }

    /**
     * Redirige le clic sur la navigation de la toolbar vers onBackButtonPressed
     */
    private fun overrideMenuClick() {
        if (activity != null) {
            (activity as MainActivity).menuManager.toggle.setToolbarNavigationClickListener { onBackButtonPressed() }

        }
    }




    /**
     * Each slot is dismissed only if it exists and is showing, so calling this twice is harmless.
     * Neither slot is set to null, so the old objects stay referenced until the next show replaces
     * them.
     */
    internal fun dismissDialog() {
        if (progressDialog?.isShowing() == true) {
            progressDialog?.dismiss()
        }

        if (popup?.isShowing() == true) {
            popup?.dismiss()
        }
    }


    /**
     * Affichage de la dialog de transfert
     *
     * @param message
     * @param isCancelable      true, false si le dialog est associé ou non au bouton BACK
     */
    private fun showProgressDialog(message: String, isCancelable: Boolean) {
        // Uses activity rather than mainActivity, so a progress dialog can show even before
        // onActivityCreated sets mainActivity.
        if(activity != null) {
            activity!!.runOnUiThread(ShowProgressDialogRunnable(activity!!, this, message, isCancelable))
        }
    }

    /**
     * Variant with lambda button actions and optional button texts. Like the other two overloads,
     * it runs through runOnUiThread, which runs at once on the UI thread and otherwise queues the
     * work there.
     */
    private fun showDialog(message: String, isCancelable: Boolean, positiveAction : (()-> Unit)? = null,  negativeAction : (()-> Unit)? = null, positiveActionText:String? = null,negativeActionText:String? = null)
    {

        if (mainActivity != null) {
            mainActivity!!.runOnUiThread(ShowDialogRunnable(mainActivity!!, this, message, isCancelable,positiveAction,negativeAction, positiveActionText,negativeActionText))
        }
    }

    /**
     * Plain text popup without actions, used for messages such as APP_KILL and
     * ERROR_NOT_ENOUGHT_SPACE.
     */
    private fun showDialog(message: String, isCancelable: Boolean)
    {
        if (mainActivity != null) {
            mainActivity!!.runOnUiThread(ShowDialogTextRunnable(mainActivity!!, this, message, isCancelable))
        }
    }

    /**
     * Listener variant: the PopupEventListener is handed to Popup, and its onPopupRead carries the
     * branch's follow-up, such as returning to the main menu.
     */
    private fun showDialog(message: String, isCancelable: Boolean, eventListener: PopupParent.PopupEventListener)
    {

        if (mainActivity != null) {
            mainActivity!!.runOnUiThread(ShowDialogListenerRunnable(mainActivity!!, this, message, isCancelable, eventListener))
        }
    }

    /**
     * Runs ShowDialogProgress
     */
    private class ShowProgressDialogRunnable(private val activity: FragmentActivity, private val fragmentCaller: TransferFragmentParent, private val message: String, private val isCancelable: Boolean) : Runnable {

        /*
         * @see java.lang.Runnable#run()
         */
        override fun run() {
            // retrieve the current progress dialog reference
            var tmpDialog = fragmentCaller.progressDialog
            // get active activity
            val activeActivity = activity
            // check, if new activity is available
            if (activeActivity != null) {
                // check, if a progress is already visible and dismiss
                if (tmpDialog != null) {
                    // A previous dialog that is still showing is dismissed first, and any
                    // exception from that dismissal is swallowed so it cannot stop the new dialog
                    // from appearing.
                    if (tmpDialog.isShowing()) {
                        try {
                            // dismissDialog it
                            tmpDialog.dismiss()
                        } catch (e: Exception) {
                            // ignore
                        }

                    }
                    tmpDialog = null
                }

                // show new progress
                fragmentCaller.progressDialog = ProgressDialog(message, isCancelable, activeActivity)
                LogUtils().d("Show dialog : $message")
                // The new dialog is stored in the fragment before show(), so dismissDialog can
                // reach it at once.
                fragmentCaller.progressDialog?.show()
            }
        }
    }


    /**
     * Class de gestion de la popup de progression
     */
    private class ProgressDialog(message: String, isCancelable: Boolean, activeActivity: Activity) : Popup(activeActivity, message, isCancelable)

    /**
     * Runs ShowDialog
     */
    private class ShowDialogRunnable(private val activity: MainActivity, private val fragmentCaller: TransferFragmentParent
                                     , private val message: String, private val isCancelable: Boolean, private val positiveAction : (()-> Unit)?,private val negativeAction : (()-> Unit)? , private val positiveButton: String?,private val negativeButton:String?) : Runnable {

        /*
         * @see java.lang.Runnable#run()
         */
        override fun run() {
            // retrieve the current progress dialog reference
            var tmpPopup = fragmentCaller.popup
            // check, if a progress is already visible and dismissDialog
            if (tmpPopup != null) {
                // Same replace-then-show sequence as the progress runnable, but it works on the
                // popup slot and needs no activity check because MainActivity is non-null here.
                if (tmpPopup.isShowing()) {
                    try {
                        // dismissDialog it
                        tmpPopup.dismiss()
                    } catch (e: Exception) {
                        // ignore
                    }

                }
                tmpPopup = null
            }
            // show new progress
            fragmentCaller.popup = TransferFragmentParentPopup(message, isCancelable, activity, positiveAction, negativeAction,positiveButton, negativeButton)
            // The new popup is always stored but shown only while the fragment is visible; when
            // the fragment is hidden, it stays in the slot unshown.
            if(fragmentCaller.isVisible) {
                LogUtils().d("Show dialog : $message")
                fragmentCaller.popup!!.show()
            }
        }
    }


    /**
     * Runs ShowDialog
     */
    private class ShowDialogTextRunnable(private val activity: MainActivity, private val fragmentCaller: TransferFragmentParent
                                         , private val message: String, private val isCancelable: Boolean) : Runnable {

        /*
         * @see java.lang.Runnable#run()
         */
        override fun run() {
            // retrieve the current progress dialog reference
            var tmpPopup = fragmentCaller.popup
            // check, if a progress is already visible and dismissDialog
            if (tmpPopup != null) {
                if (tmpPopup.isShowing()) {
                    try {
                        // dismissDialog it
                        tmpPopup.dismiss()
                    } catch (e: Exception) {
                        // ignore
                    }

                }
                tmpPopup = null
            }
            // show new progress
            fragmentCaller.popup = TextPopup(message, isCancelable, activity)
            LogUtils().d("Show dialog : $message")
            // Shown regardless of fragment visibility, unlike the action popup.
            fragmentCaller.popup!!.show()

        }
    }

    /**
     * Same replace-then-show sequence, building a PopupParentListenerPopup so that the branch's
     * listener receives the popup events; it also shows without a visibility check.
     */
    private class ShowDialogListenerRunnable(private val activity: MainActivity, private val fragmentCaller: TransferFragmentParent, private val message: String, private val isCancelable: Boolean, private val eventListener : PopupParent.PopupEventListener) : Runnable {

        /*
         * @see java.lang.Runnable#run()
         */
        override fun run() {
            // retrieve the current progress dialog reference
            var tmpPopup = fragmentCaller.popup
            // check, if a progress is already visible and dismiss
            if (tmpPopup != null) {
                if (tmpPopup.isShowing()) {
                    try {
                        // dismissDialog it
                        tmpPopup.dismiss()
                    } catch (e: Exception) {
                        // ignore
                    }

                }
                tmpPopup = null
            }
            // show new progress
            fragmentCaller.popup = PopupParentListenerPopup(message, isCancelable, activity, eventListener)
            LogUtils().d("Show dialog : $message")
            fragmentCaller.popup!!.show()

        }
    }

    /**
     * Class de gestion de la popup avec listener
     */
    private class PopupParentListenerPopup(message: String, isCancelable: Boolean, activeActivity: Activity,private val eventListener : PopupParent.PopupEventListener) : Popup(activeActivity, message, isCancelable,eventListener)

    /**
     * Class de gestion de la popup texte
     */
    private class TextPopup(message: String, isCancelable: Boolean, activeActivity: Activity) : Popup(activeActivity, message, isCancelable)

    /**
     * Class de gestion de la popup avec actions
     */
    private class TransferFragmentParentPopup(message: String, isCancelable: Boolean, activeActivity: MainActivity, private val positiveAction: (()-> Unit)?, private val negativeAction : (()-> Unit)?
                                              , private val positiveButton:String?, private val negativeButton:String?) : Popup(activeActivity,message, isCancelable,positiveAction,negativeAction, positiveButton, negativeButton)


    // Exécute l'action sur le thread UI
    protected fun doActionOnUIThread(action:()->Unit)
    {
        /**
         * Every view-model update in this class goes through here, so it runs on the main thread
         * whatever thread the IHMActions callback arrives on.
         */
        UIThreadManager.runOnUiThread(action)
    }

    protected fun doActionOnUIThreadWithdelay(action:()->Unit, delay: Long)
    {
        // The delay is passed through unchanged; displayQRCodeView is the only caller in this
        // class.
        UIThreadManager.runOnUiThreadWithDelay(action,delay)
    }

    /**
     * If this app is not yet the default SMS app, logs KO and shows ASK_SMS_DEFAULT_APP; otherwise
     * it logs OK and triggers the default-SMS-app change directly. Does nothing while detached.
     */
    fun verifyDefaultSMSAppAndTriggerEvent(){
        LogUtils().d()
        // on ne demande l'affectation que si l'application n'est pas l'app SMS par défaut
        if(activity != null)
        {
            if(!SMSAppUtils.isP2PDefaultApp(activity!!))
            {
                TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_PERMISSION_SMS_REQUISE, getString(R.string.common_ko))
                displayDialog(DialogTypes.ASK_SMS_DEFAULT_APP)
            }
            else
            {
                TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_PERMISSION_SMS_REQUISE, getString(R.string.common_ok))
                SMSAppUtils.triggerDefaultSMSAppChange()
            }
        }
    }

    /**
     * Counterpart of verifyDefaultSMSAppAndTriggerEvent. Only when this app currently holds the
     * default SMS role does it go through RESTORE_SMS_DEFAULT_APP, which itself skips the work if
     * the user's app is already restored.
     */
    fun restoreDefaultSMSApp()
    {
        // on ne restaure que si l'application est celle par défaut
        if(activity != null && SMSAppUtils.isP2PDefaultApp(activity!!))
        {
            displayDialog(DialogTypes.RESTORE_SMS_DEFAULT_APP)
        }
    }

}
