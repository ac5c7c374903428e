/*
 * Wraps three MainActivity entry points so that each runs only once all twelve listed runtime
 * permissions are granted; otherwise it asks for them or shows a rationale first. onCreate and
 * onActivityResult calls that are held back are stored as GrantableRequest objects in file-level
 * variables, one per kind, and are replayed from onRequestPermissionsResult when the grant
 * arrives. The request codes 0, 1 and 2 tie each permission result back to the call that started
 * it. Because the pending variables are shared at file level, a second held-back call of the same
 * kind replaces the first before it is answered.
 */
package com.privoria.phone2phone.activities

import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_ONCREATE = 2

private var PENDING_ONCREATE: GrantableRequest? = null

/**
 * If permission is missing, the call is captured with its savedInstanceState so that grant() can
 * run onCreate later. The activity shows a rationale first when Android says one is due, and
 * otherwise requests the permissions directly.
 */
fun MainActivity.onCreateWithPermissionCheck(savedInstanceState: Bundle?) {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ONCREATE)) {
    onCreate(savedInstanceState)
  } else {
    PENDING_ONCREATE = MainActivityOnCreatePermissionRequest(this, savedInstanceState)
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ONCREATE)) {
      PENDING_ONCREATE?.let { showRationalForPermissions(it) }
    } else {
      ActivityCompat.requestPermissions(this, PERMISSION_ONCREATE, REQUEST_ONCREATE)
    }
  }
}

private const val REQUEST_ONACTIVITYRESULT = 1

private var PENDING_ONACTIVITYRESULT: GrantableRequest? = null

/**
 * This follows the same pattern as onCreateWithPermissionCheck, but it keeps requestCode,
 * resultCode and data so the result can be delivered after a later grant.
 */
fun MainActivity.onActivityResultWithPermissionCheck(requestCode: Int, resultCode: Int, data: Intent?) {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ONACTIVITYRESULT)) {
    onActivityResult(requestCode, resultCode, data)
  } else {
    PENDING_ONACTIVITYRESULT = MainActivityOnActivityResultPermissionRequest(this, requestCode, resultCode, data)
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ONACTIVITYRESULT)) {
      PENDING_ONACTIVITYRESULT?.let { showRationalForPermissions(it) }
    } else {
      ActivityCompat.requestPermissions(this, PERMISSION_ONACTIVITYRESULT, REQUEST_ONACTIVITYRESULT)
    }
  }
}

private const val REQUEST_CHECKPERMISSIONSANDREDIRECT = 0

/**
 * No pending object is stored here because the target takes no arguments, so a grant calls
 * checkPermissionsAndRedirect directly in onRequestPermissionsResult.
 */
fun MainActivity.checkPermissionsAndRedirectWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKPERMISSIONSANDREDIRECT)) {
    checkPermissionsAndRedirect()
  } else {
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSIONSANDREDIRECT)) {
      showRationalForPermissions(MainActivityCheckPermissionsAndRedirectPermissionRequest(this))
    } else {
      ActivityCompat.requestPermissions(this, PERMISSION_CHECKPERMISSIONSANDREDIRECT, REQUEST_CHECKPERMISSIONSANDREDIRECT)
    }
  }
}

/**
 * MainActivity must forward its permission results here so that held-back calls resume.
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_ONCREATE -> {
      // verifyPermissions needs every entry to be granted, so one denial out of twelve takes the
      // denial path.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        PENDING_ONCREATE?.grant()
      } else {
        // After a denial, Android reports that no rationale is due when the user chose not to be
        // asked again, so that case gets the never-ask message and plain denials get the denied
        // message.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ONCREATE)) {
          showNeverAskForAllPermissions()
        } else {
          showDeniedAllPermissions()
        }
      }
      // The pending call is cleared whether or not it was granted, so a denied call is dropped and
      // never replayed.
      PENDING_ONCREATE = null
    }
    REQUEST_ONACTIVITYRESULT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        PENDING_ONACTIVITYRESULT?.grant()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ONACTIVITYRESULT)) {
          showNeverAskForAllPermissions()
        } else {
          showDeniedAllPermissions()
        }
      }
      PENDING_ONACTIVITYRESULT = null
    }
    // Unlike the other two codes, this code has no pending variable to clear.
    REQUEST_CHECKPERMISSIONSANDREDIRECT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        checkPermissionsAndRedirect()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSIONSANDREDIRECT)) {
          showNeverAskForAllPermissions()
        } else {
          showDeniedAllPermissions()
        }
      }
    }
  }
}

/**
 * All three permission lists are identical, with twelve entries each, so each wrapper asks for the
 * same set.
 */
val PERMISSION_ONCREATE = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.ACCESS_COARSE_LOCATION")

val PERMISSION_ONACTIVITYRESULT = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.ACCESS_COARSE_LOCATION")

val PERMISSION_CHECKPERMISSIONSANDREDIRECT = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.ACCESS_COARSE_LOCATION")
