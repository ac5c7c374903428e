/*
 * Shows two modal popups: a battery warning that keeps coming back until the level is acceptable,
 * and a help popup whose acknowledgement is stored. The battery check reports that it is done only
 * through OnDialogEvent.onDialogClose. That call happens either at once or after an OK tap leads
 * to a re-check that finds nothing to warn about.
 */
package com.privoria.phone2phone.utils

import android.content.Context

import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.PreferencesManager

object DialogUtils {
    fun showPopUpBattery(context: Context, dialogEventListener: OnDialogEvent) {
        val batteryLevel:Int = DeviceUtils.getPercentBattery(context)
        var showDialog = false
        var message = ""
        var idPopType: TagHelper.ItemID? = null
        // The uncharging check applies only to this branch, so below 5 percent the very-low popup
        // shows, charging or not; a level of 5 to 19 while charging shows nothing.
        if (batteryLevel != -1 && batteryLevel >= Constants.BATTERY.ALERT_VERY_LOW_LEVEL && batteryLevel < Constants.BATTERY.ALERT_LEVEL && !DeviceUtils.isCharging(context)) {
            idPopType = TagHelper.ItemID.POPIN_BATTERIE_FAIBLE
            showDialog = true
            // The message is formatted with the current level and the threshold, for example 12
            // and 20.
            message = String.format(
                context.getString(R.string.label_dialog_error_low_battery),
                batteryLevel,
                Constants.BATTERY.ALERT_LEVEL
            )
        } else if (batteryLevel != -1 && batteryLevel < Constants.BATTERY.ALERT_VERY_LOW_LEVEL) {
            idPopType = TagHelper.ItemID.POPIN_BATTERIE_TROP_FAIBLE
            showDialog = true
            message = String.format(
                context.getString(R.string.label_dialog_error_verylow_battery),
                batteryLevel,
                Constants.BATTERY.ALERT_VERY_LOW_LEVEL
            )
        }
        if (showDialog) {
            if (idPopType != null) {
                TagHelper.setCurrentScreen(idPopType)
            }
            // Copied into a val because a local var captured by the lambda cannot be smart-cast to
            // non-null inside it.
            val finalIdPopType = idPopType
            val myPopUp = Popup(context, message, false)
            // The handler never calls onDialogClose itself. At 15 percent and unplugged, each OK
            // brings the popup back until the phone is plugged in or reaches 20. Below 5, it
            // returns until the level reaches 5.
            myPopUp.validButton?.setOnClickListener {
                if (finalIdPopType != null) {
                    TagHelper.addingLogEvent(
                        finalIdPopType,
                        context.getString(R.string.common_ok)
                    )
                }
                myPopUp.dismiss()
                // Re-check the battery level after the popup is closed
                showPopUpBattery(context, dialogEventListener)
            }
            myPopUp.show()
        } else {
            // Called synchronously when no warning applies, so the callback can run before
            // showPopUpBattery returns.
            dialogEventListener.onDialogClose()
        }
    }

    fun showPopupHelp(context: Context) {
        TagHelper.setCurrentScreen(TagHelper.ItemID.INFO_APP)
        val preferencesManager = PreferencesManager(context)
        val message = context.resources
            .getString(
                R.string.label_home_help,
                context.resources.getString(R.string.application_title)
            )
        val myPopUp = Popup(context, message)
        myPopUp.validButton?.setOnClickListener{
            TagHelper.addingLogEvent(TagHelper.ItemID.INFO_APP, context.getString(R.string.common_ok))
            myPopUp.dismiss()
            // Set only in the OK handler, so the help counts as read only after that tap.
            preferencesManager.hasReadHelp = true
        }
        myPopUp.show()
    }

    /**
     * Lets the caller of showPopUpBattery continue once a battery check ends without a warning.
     */
    interface OnDialogEvent {
        fun onDialogClose()
    }
}
