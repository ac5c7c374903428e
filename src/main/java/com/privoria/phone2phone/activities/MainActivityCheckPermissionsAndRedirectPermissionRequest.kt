/*
 * Pending permission request for checkPermissionsAndRedirect. proceed asks the system for
 * PERMISSION_CHECKPERMISSIONSANDREDIRECT with request code 0. cancel shows the denial dialog. The
 * activity is held through a WeakReference, so once it has been collected both methods do nothing.
 */
package com.privoria.phone2phone.activities

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

class MainActivityCheckPermissionsAndRedirectPermissionRequest(target: MainActivity) : PermissionRequest {
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // The result returns with request code 0, which links it to this request.
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_CHECKPERMISSIONSANDREDIRECT,
            0
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedAllPermissions()
    }
}
