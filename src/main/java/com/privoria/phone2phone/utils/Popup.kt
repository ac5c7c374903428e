package com.privoria.phone2phone.utils

import android.content.Context

/**
 * Adds nothing to PopupParent; each constructor forwards its arguments unchanged.
 */
class Popup : PopupParent {
  constructor(context: Context, message: String) : super(context, message)
  constructor(context: Context, message: String, cancelable: Boolean) : super(context, message, cancelable)
  constructor(context: Context, message: String, cancelable: Boolean, listener: PopupEventListener) : super (context, message, cancelable, listener)
}
