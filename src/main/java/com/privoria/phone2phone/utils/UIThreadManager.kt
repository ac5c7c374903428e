/*
 * Queues actions on one shared Handler, either at once or after a delay in milliseconds, and can
 * drop every pending action together.
 */
package com.privoria.phone2phone.utils

import android.os.Handler

object UIThreadManager {
    private val handlerUIAction = Handler()

    fun runOnUiThread(action: () -> Unit) {
        handlerUIAction.post { action() }
    }

    fun clearActionsInUi() {
        handlerUIAction.removeCallbacksAndMessages(null)
    }

    fun runOnUiThreadWithDelay(action: () -> Unit, delay: Long) {
        handlerUIAction.postDelayed({ action() }, delay)
    }
}
