/*
 * Base for update checkers; it keeps the activity and requires checkUpdates().
 */
package com.privoria.phone2phone.flavorclasses

import android.app.Activity

abstract class UpdatesManagerParent(val activity: Activity) {

  abstract fun checkUpdates()
}
