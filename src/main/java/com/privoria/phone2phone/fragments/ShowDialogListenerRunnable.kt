/*
 * When run, builds a Popup that reports its events to the given listener, stores it in the
 * parent's popup field and shows it. Unlike ShowDialogRunnable, it does not dismiss a popup the
 * parent already holds before replacing the reference.
 */
package com.privoria.phone2phone.fragments

import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.PopupParent

internal class ShowDialogListenerRunnable internal constructor(
    private val mainActivity: MainActivity,
    private val parent: TransferFragmentParent,
    private val text: String,
    private val isCancelable: Boolean,
    private val eventListener: PopupParent.PopupEventListener
) : Runnable {

    override fun run() {

        parent.popup = Popup(mainActivity, text, isCancelable, eventListener)
        parent.popup?.show()
    }
}
