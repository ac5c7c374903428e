/*
 * Switches the default SMS app to this package and back, and passes change notifications on to
 * registered listeners. setAppDefault first records the current default in defaultApp, then asks
 * the system for the change; restoreAppDefault later uses that recorded package to go back. The
 * paths depend on the platform level. Below Q, both directions use ACTION_CHANGE_DEFAULT. From Q
 * on, the request goes through RoleManager and the restore launches the recorded app. The two
 * trigger methods notify every listener, with true or false respectively.
 */
package com.privoria.phone2phone.utils

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony

object SMSAppUtils {
    private const val TAG = "SMSAppUtils"
    private var defaultApp = ""
    var smsAppEventListeners = mutableListOf<SMSAppUtilsEvent>()

    fun addListener(listener: SMSAppUtilsEvent) {
        smsAppEventListeners.add(listener)
    }

    fun removeListeners() {
        // Swaps in a new empty list rather than clearing the old one, so a list reference taken
        // earlier keeps its old listeners.
        smsAppEventListeners = mutableListOf<SMSAppUtilsEvent>()
    }

    private fun getAppDefault(context: Context): String {
        var defaultApplication = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat, or when the system reports no default SMS package, the result stays
            // empty.
            if (Telephony.Sms.getDefaultSmsPackage(context) != null) {
                defaultApplication = Telephony.Sms.getDefaultSmsPackage(context)
            }
        }
        return defaultApplication
    }

    fun isP2PDefaultApp(context: Context): Boolean = getAppDefault(context) == context.packageName

    /**
     * True when no earlier default was recorded, or when the current default matches the recorded
     * one again.
     */
    fun isDefaultSMSUserRestored(context: Context) : Boolean = defaultApp == "" || defaultApp == getAppDefault(context)

    fun setAppDefault(context: Activity) {

        // The current default is recorded before the change request, so restoreAppDefault knows
        // which package to go back to.
        defaultApp = getAppDefault(context)
        var intent: Intent? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // ACTION_CHANGE_DEFAULT is only possible on Android < Q
            intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Pour une compatibilité ascendante : au-dessus de Q dans l'interrogation SMS
            val roleManager = context.getSystemService(RoleManager::class.java)
            intent = if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS)
            } else {
                LogUtils().d("Can't ask for SMS app to be changed as there us no role manager")
                null
            }
        }
        // The intent stays null, and nothing is started, when no role manager offers the SMS role.
        intent?.let { context.startActivityForResult(it, Constants.ACTIVITYRESULT.DEF_SMS_REQ) }
    }

    fun restoreAppDefault(context: Activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // ACTION_CHANGE_DEFAULT is only possible on Android < Q
            val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultApp)
            // The outcome comes back to the activity's onActivityResult under DEF_SMS_RESTORE,
            // just as the change request does under DEF_SMS_REQ.
            context.startActivityForResult(intent, Constants.ACTIVITYRESULT.DEF_SMS_RESTORE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Pour une compatibilité ascendante : au-dessus de Q, lance l'application SMS d'origine
            val intent = context.packageManager.getLaunchIntentForPackage(defaultApp)
            context.startActivity(intent)
        }
    }

    fun triggerDefaultSMSAppChange() {
        for (listener in smsAppEventListeners) {
            listener.onSMSAppChangeEvent(true)
        }
    }

    fun triggerInitialSMSAppChangement() {
        for (listener in smsAppEventListeners) {
            listener.onSMSAppChangeEvent(false)
        }
    }

    interface SMSAppUtilsEvent {
        fun onSMSAppChangeEvent(isP2PDefaultApp : Boolean)
    }
}
