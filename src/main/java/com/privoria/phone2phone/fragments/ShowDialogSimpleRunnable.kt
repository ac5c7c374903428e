/*
 * When run, stores a new Popup with only text and cancelability in the parent's popup field and
 * shows it, leaving any earlier popup and its buttons untouched.
 */
package com.privoria.phone2phone.fragments

import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.utils.Popup

internal class ShowDialogSimpleRunnable internal constructor(
    private val mainActivity: MainActivity,
    private val parent: TransferFragmentParent,
    private val text: String,
    private val isCancelable: Boolean
) : Runnable {

    override fun run() {

        parent.popup = Popup(mainActivity, text, isCancelable)

        parent.popup?.show()
    }
}
