/*
 * Permission request that replays an onActivityResult call. It stores the request code, result
 * code and intent, and asks the system for PERMISSION_ONACTIVITYRESULT with request code 1. grant
 * passes the stored values to onActivityResult, and cancel shows the denial dialog. All three
 * methods return silently once the weakly held activity has been collected.
 */
package com.privoria.phone2phone.activities

import android.content.Intent
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

class MainActivityOnActivityResultPermissionRequest(
    target: MainActivity,
    private val requestCode: Int,
    private val resultCode: Int,
    private val intent: Intent?
) : GrantableRequest {
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_ONACTIVITYRESULT, 1)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedAllPermissions()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        // The saved arguments are passed on unchanged, so the activity handles the result as if it
        // had arrived directly.
        target.onActivityResult(requestCode, resultCode, intent)
    }
}
