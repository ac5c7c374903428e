package com.privoria.phone2phone.sdk

import android.content.Context

import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.element.Element

import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

 /* *
 *
 * Backup Manages wich do a backup
 *
 *
 */
class BackupManager constructor(val context: Context, private val backupController: BackupController, private val backupCallback: BackupController.BackupCallBack) {

    /**
     * Guards the shared download list, since completion callbacks may arrive on other threads.
     */
    private val downloadListLock = ReentrantLock()

    /* *
     *
     * Perform a backup of a categories type.
     *
     * @param type
     * is the category Type
     *
     * @param backupCallback
     * is the callback type backup callback
     */
    private fun performBackup(type : CategoryType, backupCallback : BackupController.BackupCallBack) {
        LogUtils().d()
        backupController.performBackup(type, backupCallback)
    }

    /* *
     *
     * Perform a synchronous backup of a categories type.
     *
     * @param type
     * is the category type
     *
     * @param downloadList
     * is the download list type already created to add data
     * downloaded.
     */
    fun performBackupSync(type : CategoryType, downloadList: DownloadList) {
        LogUtils().d()
        // Starts with no permits, so acquire blocks until a completion or error callback releases
        // one.
        val semaphore = Semaphore(0)
        // This callback overrides onQueryCategoriesEnded from nothing, so category query results
        // are not forwarded here.
        performBackup(type,object : BackupController.BackupCallBack{
            override fun onBackupError(categoryType: CategoryType, error: String) {
                LogUtils().e(error)
                backupCallback.onBackupError(categoryType, error)
                // An error also releases the semaphore, letting the waiting caller continue
                // without files being added.
                semaphore.release()
            }

            // Files are added to the download list before the outer callback is told, so listeners
            // see the list already updated.
            override fun onBackupCategoryCompleted(categoryType: CategoryType, files: List<FileFactory>) {
                LogUtils().d("End backup category :  $categoryType")
                for (f in files){
                    downloadListLock.withLock {
                        downloadList.add(f)
                    }
                }
                backupCallback.onBackupCategoryCompleted(categoryType, files)
                // Released after forwarding, so the caller resumes only once the outer callback
                // has returned.
                semaphore.release()
            }

            override fun onBackupElementCompleted(categoryType: CategoryType, element: Element) {
                backupCallback.onBackupElementCompleted(categoryType,element)
            }
        })
        try {
            // Blocks the calling thread until the controller reports the category as completed or
            // failed; if neither callback fires, this never returns.
            semaphore.acquire()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }

    }

    /**
     *
     * Perform a asynchronous backup of a categories type.
     *
     * @param type
     * is the category type
     *
     * @param downloadList
     * is the download list type already created to add data
     * downloaded.
     */
    fun performBackupAsync(type : CategoryType, downloadList: DownloadList) {
        LogUtils().d()
        // Returns at once; errors are logged and forwarded to the outer callback.
        performBackup(type,object : BackupController.BackupCallBack{
            override fun onBackupError(categoryType: CategoryType, error: String) {
                LogUtils().e(error)
                backupCallback.onBackupError(categoryType, error)
            }

            override fun onBackupCategoryCompleted(categoryType: CategoryType, files: List<FileFactory>) {
                LogUtils().d("End backup category :  $categoryType")
                for (f in files){
                    downloadListLock.withLock {
                        downloadList.add(f)
                    }
                }
                backupCallback.onBackupCategoryCompleted(categoryType, files)
            }

            override fun onBackupElementCompleted(categoryType: CategoryType, element: Element) {
                backupCallback.onBackupElementCompleted(categoryType,element)
            }
        })
    }

    /* *
     *
     * Clear backup
     */
    fun clearBackupFolder() {
        backupController.cleanBackup()
    }

    /* * Cancel backup operation */
    fun cancelBackup() {
        backupController.cancelOperations()
    }
}
