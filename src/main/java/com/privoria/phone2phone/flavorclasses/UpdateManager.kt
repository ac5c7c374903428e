/*
 * Compares the version shown on the app's store details page with the installed versionName and
 * reports the result through CheckUpdateInterface. Creating an UpdateManager starts a CheckUpdate
 * task only when the companion slot is empty. The task scrapes the page off the main thread, then
 * onPostExecute clears the slot and compares the two versions part by part. A fetch or parse
 * failure yields null, which is reported as no update needed.
 */
package com.privoria.phone2phone.flavorclasses

import android.app.Activity
import android.content.pm.PackageManager
import android.os.AsyncTask
import org.jsoup.Jsoup

class UpdateManager(activity: Activity, checkUpdateInterface: CheckUpdateInterface) : UpdatesManagerParent(activity) {

  init {
	// The task is shared through the companion object, so a manager created while a check runs
	// starts none; the task is cleared once its check has finished.
	if (checkUpdate == null) {
	  checkUpdate = CheckUpdate(checkUpdateInterface, activity.packageName, activity.packageManager)
	  checkUpdates()
	}
  }

  override fun checkUpdates() {
	if (checkUpdate != null) {
	  checkUpdate!!.execute()
	}
  }

  interface CheckUpdateInterface {
	fun onCheckUpdateFinished(needUpdate : Boolean)

	fun onFirstChecked()
  }

  companion object {
	/**
	 * Shared by every UpdateManager; it is set while a check is pending or running and is null
	 * otherwise.
	 */
	private var checkUpdate: CheckUpdate? = null
  }

  private class CheckUpdate(val checkUpdateInterface: CheckUpdateInterface, val packageName : String, val  packageManager : PackageManager) : AsyncTask<Void, String, String>() {

	/**
	 * Runs off the main thread, so onFirstChecked is called there, before the fetch. Any failure,
	 * including no element matching the selector, leaves the result null.
	 */
	override fun doInBackground(vararg params: Void): String? {
	  checkUpdateInterface.onFirstChecked()
	  var result : String? = null
	  try {
		val document = Jsoup.connect("https://play.google.com/store/apps/details?id=$packageName&hl=it")
			.timeout(30000)
			.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
			.referrer("http://www.google.com")
			.get()
		val head = document.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
		result = head.first()!!.ownText()
	  } catch (e: Exception) {
		//exit
	  }

	  return result
	}

	override fun onPostExecute(onlineVersion : String?) {
	  super.onPostExecute(onlineVersion)
	  // Cleared before any callback, so a manager created inside a callback starts a fresh check.
	  checkUpdate = null
	  if (onlineVersion == null)
		checkUpdateInterface.onCheckUpdateFinished(false)

	  if (onlineVersion != null && onlineVersion.length > 0) {
		var version = ""
		try {
		  // If the package is not found, version stays empty and parses as [0], so any online
		  // version with a nonzero part counts as newer.
		  version = packageManager.getPackageInfo(packageName, 0).versionName
		} catch (e: PackageManager.NameNotFoundException) {
		  e.printStackTrace()
		}

		// update: the first dotted number that differs decides; a part that is not a number
		// counts as 0
		val online = onlineVersion.trim().split(".").map { it.toIntOrNull() ?: 0 }
		val local = version.split(".").map { it.toIntOrNull() ?: 0 }
		// Example: online 2.10.1 and local 2.9 give parts [2,10,1] and [2,9,0] and differences
		// [0,1,1], so the first nonzero is 1 and an update is reported.
		val difference = (0 until maxOf(online.size, local.size)).map { online.getOrElse(it) { 0 } - local.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
		if (difference > 0) {
		  checkUpdateInterface.onCheckUpdateFinished(true)

		  // no update
		} else {
		  checkUpdateInterface.onCheckUpdateFinished(false)
		}
	  }
	}
  }
}
