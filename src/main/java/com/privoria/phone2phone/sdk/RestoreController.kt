/*
 * Drives restores of backed-up data through the backup/restore SDK's RestoreManager and turns its
 * events into calls on a RestoreCallback. The constructor configures the SDK once, so every later
 * call runs on one worker thread, does not wait for user action and reads from the Phone2Phone
 * folder on external storage. performRestore maps a category type to its backup location with
 * getUriByType, queries that category and runs it, then forwards element completions, category
 * completion and errors. queryCapabilities builds estimation-only entries, and cancelOperations
 * stops the operation the SDK is running.
 */
package com.privoria.phone2phone.sdk

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.Category
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.configuration.Configuration
import com.privoria.sdk.backuprestore.element.Element
import com.privoria.sdk.backuprestore.listener.ActionUserType
import com.privoria.sdk.backuprestore.listener.EventListener
import com.google.gson.annotations.Expose
import java.io.File

class RestoreController(@Expose(serialize = false) val context: Context) {

    /**
     * SDK manager created in init; every query, estimation, run and cancellation in this class
     * goes through this one instance.
     */
    private val restoreManager: com.privoria.sdk.backuprestore.RestoreManager

    init {
        restoreManager = com.privoria.sdk.backuprestore.RestoreManager.init(context)
        val configuration = Configuration.init()
        // Set on the Configuration type rather than on the instance; false tells the SDK not to
        // wait for a user action during restore.
        Configuration.setNeedWaitUserAction(false)
        configuration.setNbThread(1)
        // The root ends in a separator, for example <external storage>/Phone2Phone/, which is the
        // same base getUriByType builds its locations from.
        configuration.setRootPath(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator)
        // Applied only after every setting above is made, so the manager receives the finished
        // configuration.
        restoreManager.setConfiguration(configuration)
    }

    /**
     * Handle restore operation
     * @param type Type of restore operation
     * @param restoreCallback Restore callback
     */
    fun performRestore(type: CategoryType, restoreCallback: RestoreCallback) {
        LogUtils().d()
        // Shared with the listener below: it is set once onCompleteCategory has reported the
        // category, so onComplete does not report it a second time.
        var onCompleteCategoryReceived = false

        try {
            // Only one URI is queried, so only the first result is used below; a type without a
            // mapped location throws here and is reported as an error.
            val categories = restoreManager.queryCategories(arrayOf(getUriByType(type)), type)
            // get() yields the Category the SDK runs; the same call is repeated in onComplete to
            // build the fallback report.
            val futures = arrayListOf(categories[0].get())
            restoreManager.performOperation(futures, object : EventListener {
                override fun onStart() {
                }

                override fun onCompleteElement(element: Element) {
                    restoreCallback.onRestoreElementCompleted(type, element)
                }

                override fun onStartElement(element: Element) {
                }

                // Fallback: if the SDK finishes without calling onCompleteCategory, the category
                // is still reported, built from the first query result.
                override fun onComplete() {
                    LogUtils().d()
                    if (!onCompleteCategoryReceived)
                        restoreCallback.onRestoreCategoryCompleted(AppCategory(context, categories[0].get()))
                }

                override fun onWaitActionUser(actionType: ActionUserType) {
                    LogUtils().d("Wait action user for action type " + actionType)
                }

                override fun onStartCategory(category: Category) {
                    LogUtils().d("Start restore category " + category.categoryType)
                }

                // Errors on the category are only logged, not sent to onRestoreError; the
                // completion is reported either way.
                override fun onCompleteCategory(category: Category) {
                    LogUtils().d()
                    category.let { cat ->
                        if (cat.errors.isNotEmpty()) {
                            LogUtils().e("=== Error on restore category " + cat.categoryType + " ===")
                            for (error in cat.errors)
                                LogUtils().e(error)
                        }

                        onCompleteCategoryReceived = true
                        restoreCallback.onRestoreCategoryCompleted(AppCategory(context, cat))
                    }
                }

                // A null exception is dropped, so the callback hears nothing for it.
                override fun onError(throwable: Exception?) {
                    LogUtils().d()
                    throwable?.let {
                        restoreCallback.onRestoreError(it.message)
                    }
                }

            })
        } catch (e: Exception) {
            // Query and start failures are logged and reported to the callback.
            e.message?.let { LogUtils().e(it) }
            restoreCallback.onRestoreError(e.message)
        }
    }

    /**
     * Query possibility of restore operation for different category
     */
    fun queryCapabilities(): MutableList<AppCategory> {
        // Filled inside apply; the list that map returns is discarded.
        val arrayList = arrayListOf<AppCategory>()
        // NO_TYPE, RINGTONES and APPLICATIONS are left out, so they never appear as restorable.
        CategoryType.values()
                .filter { it != CategoryType.NO_TYPE && it != CategoryType.RINGTONES && it != CategoryType.APPLICATIONS }
                .map {
                    AppCategory().apply {
                        categoryType = it
                        // The argument 1 matches count = 1 below; no backup contents are read to
                        // build these entries.
                        estimatedTimeForRestoration = restoreManager.getEstimation(it, 1)
                        count = 1
                        arrayList.add(this)
                    }
                }
        return arrayList
    }

    /**
     * Cancel current restore operation
     */
    fun cancelOperations() {
        restoreManager.pauseOperation()
        restoreManager.cancelOperation()
    }

    companion object {
        /**
         * Builds the backup location for a type under the same root as the configuration; for SMS
         * this is <external storage>/Phone2Phone/sms/sms.json. IMAGES, VIDEOS and MUSICS point at
         * folders, and the other mapped types each point at one file.
         */
        fun getUriByType(type: CategoryType): Uri {
            return when (type) {
                CategoryType.SMS -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "sms" + File.separator + "sms.json"))
                CategoryType.MMS -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "mms" + File.separator + "mms.json"))
                CategoryType.CALL -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "calls" + File.separator + "calls.json"))
                CategoryType.CALENDARS -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "calendars" + File.separator + "calendars.ics"))
                CategoryType.IMAGES -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "images" + File.separator))
                CategoryType.VIDEOS -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "videos" + File.separator))
                CategoryType.MUSICS -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "music" + File.separator))
                CategoryType.CONTACT -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "contacts" + File.separator + "contacts.vcf"))
                CategoryType.WALLPAPER -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "wallpapers" + File.separator + "wallpaper.png"))
                CategoryType.RINGTONES -> Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/Phone2Phone" + File.separator + "ringtones" + File.separator + "ringtones.json"))
                else -> {
                    Uri.fromFile(null)
                }
            }
        }
    }

    /**
     * Interface that listen from restore state changes
     */
    interface RestoreCallback {
        /**
         * The message can be null when the failing exception carries none.
         */
        fun onRestoreError(error: String?)

        fun onRestoreElementCompleted(categoryType: CategoryType, element: Element)

        /**
         * Called from onCompleteCategory, or from onComplete when onCompleteCategory was not
         * received.
         */
        fun onRestoreCategoryCompleted(category: AppCategory)
    }
}
