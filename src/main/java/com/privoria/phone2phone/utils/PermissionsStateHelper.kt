/*
 * Caches, per permission, whether the last runtime request granted it, starting with seven
 * permissions all marked as not granted; updatePermissionState writes the results of a request
 * callback and isPermissionAlreadyAccepted reads them back.
 */
package com.privoria.phone2phone.utils

import android.Manifest
import android.content.pm.PackageManager

object PermissionsStateHelper {
  private var permissionState = mutableMapOf(Pair(Manifest.permission.CAMERA, false), Pair(Manifest.permission.READ_EXTERNAL_STORAGE, false),
      Pair(Manifest.permission.READ_CONTACTS, false), Pair(Manifest.permission.READ_SMS, false),
      Pair(Manifest.permission.READ_CALL_LOG, false), Pair(Manifest.permission.READ_CALENDAR, false),
      Pair(Manifest.permission.ACCESS_COARSE_LOCATION, false))

  fun updatePermissionState(permissions: Array<String>, grantResults: IntArray) {
    var index = 0
    permissions.forEach {
      // Names and results are paired by index, so grantResults must be at least as long as
      // permissions; a name outside the initial seven is added.
      if (grantResults[index] == PackageManager.PERMISSION_GRANTED) permissionState[it] = true else permissionState[it] = false
      index++
    }
  }

  fun isPermissionAlreadyAccepted(permission: String): Boolean {
    return permissionState[permission] ?: false
  }
}
