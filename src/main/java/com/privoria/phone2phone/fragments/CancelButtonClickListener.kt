/*
 * Adapts a no-argument action into a click listener that ignores the clicked view.
 */
package com.privoria.phone2phone.fragments

import android.view.View

internal class CancelButtonClickListener(
    private val action: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
