package com.privoria.phone2phone.utils

import android.content.Context

/**
 * Each constructor forwards its arguments to PopupParent; the last one also sets the actions and
 * texts of its buttons.
 */
open class Popup : PopupParent {
  constructor(context: Context, message: String) : super(context, message)
  constructor(context: Context, message: String, cancelable: Boolean) : super(context, message, cancelable)
  constructor(context: Context, message: String, cancelable: Boolean, listener: PopupEventListener) : super (context, message, cancelable, listener)

  /**
   * OK runs positiveAction, then closes; the cancel button shows only with a negativeAction. A null
   * text keeps the button's own.
   */
  constructor(context: Context, message: String, cancelable: Boolean, positiveAction: (() -> Unit)?, negativeAction: (() -> Unit)?,
              positiveText: String?, negativeText: String?) : super(context, message, cancelable) {
    positiveText?.let { validButton.text = it }
    validButton.setOnClickListener {
      positiveAction?.invoke()
      dismiss()
    }
    negativeAction?.let { action ->
      negativeText?.let { cancelButton.text = it }
      cancelButton.setOnClickListener {
        action()
        dismiss()
      }
    }
  }
}
