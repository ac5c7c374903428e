/*
 * Builds the main screen and, on each creation, runs a background pass that reports a crash
 * restart and re-sends transfer records left in the "CREATED" webservice state. onCreate assigns
 * menuManager, eventsManager and preferencesManager before any other method here uses them;
 * onBackPressed depends on menuManager being set. onActivityResult routes results by request code
 * to Wi-Fi, GPS or default-SMS handling, and the SMS cases reach into the current fragment.
 * onDestroy closes the protocols of the transaction held by TransactionManager, which is state
 * shared beyond this activity.
 */
package com.privoria.phone2phone.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import com.privoria.phone2phone.R
import com.privoria.phone2phone.flavorclasses.EventsManager
import com.privoria.phone2phone.flavorclasses.EventsManagerParent
import com.privoria.phone2phone.flavorclasses.MenuController
import com.privoria.phone2phone.flavorclasses.MenuManager
import com.privoria.phone2phone.fragments.MyFragment
import com.privoria.phone2phone.fragments.TransferFragment
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.transferprotocoles.wifimanager.WifiApManager
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.GPSUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.PopupParent
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.manager.PreferencesManager
import com.privoria.phone2phone.worker.WorkerHelper
import com.privoria.sdk.backuprestore.permission.PermissionRequestActivity

import org.jetbrains.anko.doAsync

@SuppressLint("Registered")
@SuppressWarnings("PMD.TooManyMethods")
open class MainActivityParent : PermissionRequestActivity() {
    /**
     * Nothing in this class assigns it, so reading it before another class sets it throws
     * UninitializedPropertyAccessException; the SMS branches of onActivityResult catch that.
     */
    lateinit var fragment: MyFragment
    lateinit var menuManager: MenuManager
    lateinit var eventsManager: EventsManagerParent
    lateinit var preferencesManager: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils().d()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // TagHelper is set up before the background block and popups below call setCurrentScreen
        // and addingLogEvent.
        TagHelper.setup(this)
        menuManager = MenuController(this)
        menuManager.init()
        eventsManager = EventsManager(this)
        preferencesManager = PreferencesManager(this)

        // check intent for crash management
        doAsync {
            // Anko's doAsync runs this block off the main thread, so the database reads and job
            // queueing below stay off the UI, and the popup has to be posted back through
            // runOnUiThread.
            LogUtils().d("Check if there was some problem on last session")
            // check if there is an error reported in intent
            val bundle = intent.extras
            // The crash popup is shown only when the launching intent carries APP_HAS_RESTARTED;
            // LAST_EXCEPTION is optional and only logged.
            if (bundle != null && bundle.containsKey("APP_HAS_RESTARTED")) {
                if (bundle.containsKey("LAST_EXCEPTION")) {
                    // The stored value has to be a Throwable or null for this cast to pass; if it
                    // is absent, e is null and the log shows "null" as the message.
                    val e = bundle.get("LAST_EXCEPTION") as Throwable?
                    LogUtils().e("APP_HAS_RESTARTED, error ${e?.message}")
                }
                TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_INFO_CRASH)
                // Popup views must be created and shown on the UI thread, not on the doAsync
                // worker.
                runOnUiThread {
                    // launch popin signaling of crash
                    val acceptMsg = getString(R.string.label_error_app_encountered_error)
                    val popup = Popup(this@MainActivityParent, acceptMsg, false)
                    popup.validButton.setOnClickListener {
                        TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_INFO_CRASH, popup.validButton.text.toString())
                        popup.dismiss()
                    }
                    popup.show()
                }
            } else {
                // This branch runs whenever the restart flag is absent, including when there are
                // no intent extras at all.
                LogUtils().d("Save instance state is NULL")
            }

            // get list of current actes that needs to be updated on webservice
            val actes = ActeTransferDAOHelper.getAllActeByWebserviceState(applicationContext, "CREATED")
            // A null result skips both the log and the loop below, while an empty list logs a
            // count of 0 and queues nothing.
            actes?.let { LogUtils().d("Got ${it.size} actes that need to be updated on webservice") }
            // push stopped actes to webservice
            actes?.forEach { acte ->
                val transaction = acte.fromDao()
                // Only transfers that neither succeeded nor were cancelled get marked, and an
                // existing error is kept. For example, result false, not cancelled and error null
                // ends with APP_CLOSED, but the same case with an error already set keeps that
                // error. Successful or cancelled transfers are still saved and queued unchanged.
                if (!transaction.getResult() && !transaction.isCanceled) {
                    // flag unfinished transaction as closed by the app
                    transaction.isCanceled = false
                    if (transaction.error == null) {
                        transaction.error = TransactionError(TransactionError.ErrorCode.APP_CLOSED)
                    }
                }
                // update acte
                ActeTransferDAOHelper.update(applicationContext, transaction)
                // push to webservice
                WorkerHelper.addApiJobToQueue(transaction)
                // add log event
                val identity = Identity(Identity.DeviceType.TARGET, GlobalUtils.getWifiIpAddress())
                // The identity is attached after the API job is queued and before the log job is
                // queued.
                identity.initWithContext(applicationContext)
                transaction.identity = identity
                WorkerHelper.addLogJobToQueue(transaction)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch handles one request code; any code not listed is only logged.
        when (requestCode) {
                Constants.ACTIVITYRESULT.REQUEST_ENABLE_WIFI -> {
                    // handle wifi activation request
                    val wifiApManager = WifiApManager(applicationContext)
                    val currentIp = GlobalUtils.getWifiIpAddress()
                    // The manual Wi-Fi popup appears only when getWifiIpAddress returns an empty
                    // string; otherwise this branch does nothing.
                    if (currentIp.isEmpty()) {
                        TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_ACTIVATION_WIFI_MANUELLE)
                        val acceptMsg = getString(R.string.label_need_wifi)
                        val popupAlertWifi = Popup(this, acceptMsg)
                        popupAlertWifi.setPopupEventListener(object : PopupParent.PopupEventListener {
                            override fun onPopupRead() {
                                TagHelper.addingLogEvent(TagHelper.ItemID.POPIN_ACTIVATION_WIFI_MANUELLE, popupAlertWifi.validButton.text.toString())
                                // Wi-Fi is switched on only after the user acknowledges the popup,
                                // not when the popup opens.
                                wifiApManager.setWifiState(true, this@MainActivityParent)
                            }
                        })
                        popupAlertWifi.show()
                    }
                }
                // GPS activation request
                Constants.ACTIVITYRESULT.REQUEST_GPS -> GPSUtils.onActivityResult(resultCode)
                // default SMS app check
                Constants.ACTIVITYRESULT.DEF_SMS_REQ -> {
                        LogUtils().d("DEF SMS REQ")
                        try {
                            // The type check and the try block together mean a non-transfer
                            // fragment does nothing, and an unassigned fragment is caught and
                            // logged instead of crashing.
                            if (fragment is TransferFragment) {
                                (fragment as? TransferFragment)?.verifyDefaultSMSAppAndTriggerEvent()
                            }
                        } catch (e: Exception) {
                            LogUtils().d("Exception ${e.message}")
                        }

                }
                // default SMS app restore
                Constants.ACTIVITYRESULT.DEF_SMS_RESTORE -> {
                        LogUtils().d("DEF SMS RESTORE")
                        try {
                            if (fragment is TransferFragment) {
                                (fragment as? TransferFragment)?.restoreDefaultSMSApp()
                            }
                        } catch (e: Exception) {
                            LogUtils().d("Exception ${e.message}")
                        }

                }
                else -> LogUtils().d("Received an unknown intent $requestCode")
            }
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so all back handling, including leaving the screen,
        // depends on menuManager.
        menuManager.onBackPressed()
    }

    /**
     * This is an empty hook that subclasses override; nothing here calls it.
     */
    @SuppressWarnings("EmptyFunctionBlock")
    open fun onSectionAttached() {
    }

    @SuppressWarnings("EmptyFunctionBlock")
    open fun onSectionDetached() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy and cleans whatever transaction TransactionManager
        // currently holds, so an open transfer's protocols are closed when this activity is
        // destroyed.
        TransactionManager.cleanOpenedProtocols(TransactionManager.transaction)
    }

}
