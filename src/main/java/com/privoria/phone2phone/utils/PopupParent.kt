/*
 * Builds a dialog from layout_popup that shows a message, an OK button and an initially hidden
 * cancel button and text field; OK notifies an optional listener and then closes the dialog. Every
 * constructor runs init, which creates the dialog and fills the lateinit button fields, and all
 * other members rely on that having happened. Callers and subclasses configure the popup through
 * the button getters, addEditText and setProgressDialog, then call show.
 */
package com.privoria.phone2phone.utils

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.privoria.phone2phone.R

//Popup générique avec message simple et bouton "OK"
open class PopupParent {

    interface PopupEventListener {
        fun onPopupRead()
    }

    private var popupEventListener: PopupEventListener? = null
    private var isProgressDialog = false

    fun isProgressDialog() : Boolean {
        return isProgressDialog
    }

    fun setProgressDialog(value : Boolean) {
        // Only switches into progress mode: passing false leaves both the flag and the views
        // unchanged, so the button row stays hidden once progress has been shown.
        if (value) {
            isProgressDialog = value
            dialog.findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
            dialog.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
    }

    protected lateinit var dialog: Dialog
    protected lateinit var btnOK: Button
    protected lateinit var btnCancel: Button
    protected var edt: EditText? = null

    constructor(context: Context, message: String) {
        init(context, message, true)
    }

    constructor(context: Context, message: String, cancelable : Boolean) {
        init(context, message, cancelable)
    }

    constructor(context: Context, message: String, cancelable : Boolean, listener: PopupEventListener) {
        init(context, message, cancelable)
        // The listener is set after init, which still works because the OK handler reads it when
        // clicked, not when the handler is built.
        this.popupEventListener = listener
    }

    protected open fun init(context: Context, message: String, cancelable : Boolean) {
        dialog = Dialog(context, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.layout_popup)
        // Touching outside never closes the popup; whether the back key closes it follows
        // cancelable.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(cancelable)
        dialog.findViewById<TextView>(R.id.text_popup).text = message

        btnCancel = dialog.findViewById(R.id.btn_cancel)
        btnOK = dialog.findViewById(R.id.btn_OK)
        btnOK.setOnClickListener {
            if (popupEventListener != null) {
                popupEventListener!!.onPopupRead()
            }
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
    }

    fun isShowing() : Boolean {
      return dialog.isShowing
    }

    fun dismiss() {
        dialog.dismiss()
    }

    // Retourne le boutton
    val validButton : Button get() {
        return btnOK
    }

    // Affiche le bouton CANCEL et le retourne
    val cancelButton : Button get() {
        // Reading this getter has a side effect: it makes the cancel button visible, so only ask
        // for it when the popup needs one.
        btnCancel.visibility = View.VISIBLE
        return btnCancel
    }

    // Retourne le EditText (null si inusité)
    val editText : EditText? get() {
        // Stays null until addEditText runs.
        return edt
    }

    // Rend visible et ajoute le EditText
    fun addEditText() {
        edt = dialog.findViewById(R.id.edt_popup)
        edt?.visibility = View.VISIBLE
    }

    fun setPopupEventListener(listener: PopupEventListener) {
        popupEventListener = listener
    }

}
