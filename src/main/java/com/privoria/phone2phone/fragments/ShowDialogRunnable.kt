/*
 * When run, replaces the parent's popup with a new Popup, attaches the optional positive and
 * negative actions and labels to its buttons, then shows it. A null argument leaves that button's
 * listener or label as Popup set it up.
 */
package com.privoria.phone2phone.fragments

import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.utils.Popup

internal class ShowDialogRunnable internal constructor(
    private val mainActivity: MainActivity,
    private val parent: TransferFragmentParent,
    private val text: String,
    private val isCancelable: Boolean,
    private val positiveAction: (() -> Unit)?,
    private val negativeAction: (() -> Unit)?,
    private val positiveActionText: String?,
    private val negativeActionText: String?
) : Runnable {
    override fun run() {

        val popup = parent.popup

        // Compared with true because popup may be null, and an earlier popup is dismissed only
        // while it is on screen.
        if (popup?.isShowing() == true) {

            popup.dismiss()
        }

        parent.popup = Popup(mainActivity, text, isCancelable)

        // The positive action goes to the valid button and the negative one to the cancel button,
        // each wrapped in a click listener.
        positiveAction?.let {

            parent.popup?.validButton?.setOnClickListener(
                ValidButtonClickListener(it)
            )
        }

        negativeAction?.let {

            parent.popup?.cancelButton?.setOnClickListener(
                CancelButtonClickListener(it)
            )
        }

        positiveActionText?.let {

            parent.popup?.validButton?.text = it
        }

        negativeActionText?.let {

            parent.popup?.cancelButton?.text = it
        }

        parent.popup?.show()
    }
}
