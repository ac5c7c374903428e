/*
 * Receives update-check results for a MainFragmentParent and drives its popups on the UI thread.
 * onFirstChecked opens a progress popup stored in the parent's progressDialogUpdate.
 * onCheckUpdateFinished records the check in preferences and dismisses that popup. It then shows
 * either an obsolete-version popup, whose button opens the store listing and finishes the
 * activity, or the parent's battery popup.
 */
package com.privoria.phone2phone.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.privoria.phone2phone.R
import com.privoria.phone2phone.flavorclasses.UpdateManager
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.TagHelper

/*Update app section*/
class UpdateCheckCallback internal constructor(
    private val parent: MainFragmentParent
) : UpdateManager.CheckUpdateInterface {
    override fun onFirstChecked() {
        // UI work is posted to the UI thread, so the callback can be invoked from any thread.
        parent.mainActivity.runOnUiThread {
            parent.progressDialogUpdate = Popup(
                parent.mainActivity,
                parent.getString(R.string.label_popup_verif_update),
                false
            )
            // Just assigned above in the same block, so it is non-null here.
            parent.progressDialogUpdate!!.setProgressDialog(true)
            TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_VERIFICATION_MAJ)
            parent.progressDialogUpdate?.show()
        }
    }

    override fun onCheckUpdateFinished(needUpdate: Boolean) {
        // Written before any UI posting, so the check is recorded whether or not an update is
        // needed.
        parent.mainActivity.preferencesManager.isUpdateAlreadyCheck = true
        parent.mainActivity.runOnUiThread {
            // The safe call covers onFirstChecked never having run, when the field is still null.
            parent.progressDialogUpdate?.dismiss()
            if (needUpdate) {
                // A null activity, meaning the fragment is detached, skips the obsolete-version
                // popup entirely.
                val activity = parent.activity
                activity?.runOnUiThread(Runnable {
                    TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_VERSION_OBSOLETE)
                    val popup = Popup(
                        activity,
                        parent.getString(R.string.label_popup_update),
                        false
                    )
                    popup.validButton.setOnClickListener {
                        TagHelper.addingLogEvent(
                            TagHelper.ItemID.POPIN_VERSION_OBSOLETE,
                            popup.validButton.text.toString()
                        )
                        val context = parent.context
                        // With no context the store is not opened, but the activity is still
                        // finished below.
                        if (context != null) {
                            val packageName = context.packageName
                            // Tries the store app's market scheme first; if no app handles it, the
                            // ActivityNotFoundException branch opens the web store page instead.
                            try {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=$packageName")
                                    )
                                )
                            } catch (ignored: ActivityNotFoundException) {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                    )
                                )
                            }
                        }
                        activity.finish()
                    }
                    popup.show()
                })
            } else {
                // No update needed, so the flow continues with the battery popup.
                parent.displayPopups()
            }
        }
    }
}
