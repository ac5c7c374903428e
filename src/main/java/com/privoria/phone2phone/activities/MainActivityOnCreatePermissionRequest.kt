/*
 * Permission request that replays onCreate. It keeps the savedInstanceState bundle and asks the
 * system for PERMISSION_ONCREATE with request code 2. grant calls onCreate again with that bundle,
 * and cancel shows the denial dialog. The activity is held weakly, so nothing happens once it has
 * been collected.
 */
package com.privoria.phone2phone.activities

import android.os.Bundle
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

class MainActivityOnCreatePermissionRequest(
    target: MainActivity,
    private val savedInstanceState: Bundle?
) : GrantableRequest {
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_ONCREATE, 2)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedAllPermissions()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        // Calling onCreate again repeats the whole activity setup, including the permission check
        // that MainActivity runs there.
        target.onCreate(savedInstanceState)
    }
}
