/*
 * When run, closes the parent's current dialog, then stores a new progress-mode Popup in the
 * parent's progressDialog field and shows it.
 */
package com.privoria.phone2phone.fragments

import androidx.fragment.app.FragmentActivity
import com.privoria.phone2phone.utils.Popup

internal class ProgressDialogRunnable internal constructor(
    private val activity: FragmentActivity,
    private val parent: TransferFragmentParent,
    private val text: String,
    private val isCancelable: Boolean
) : Runnable {
    override fun run() {

        // Called before the field is overwritten, while the parent still holds the old dialog.
        parent.dismissDialog()

        parent.progressDialog = Popup(activity, text, isCancelable).apply {

            setProgressDialog(true)
        }

        parent.progressDialog?.show()
    }
}
