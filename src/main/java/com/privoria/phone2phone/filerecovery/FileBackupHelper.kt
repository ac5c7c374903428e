/*
 * Runs a backup on a background thread. launchFilesGeneration starts an anko doAsync task and
 * keeps its future in asyncGenerationFile. That task calls launchBackup, which first backs up
 * wallpaper synchronously into the shared list. It then walks the categories in getSortId order
 * and sends each one to getFilesByCat until the future is cancelled. Content-file categories go
 * through makeFile, which skips APPLICATIONS, and the rest go straight to performBackupAsync, all
 * writing into the one list and backupManager.
 */
package com.privoria.phone2phone.filerecovery

import android.content.Context
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.transfertelements.isContentFileType
import com.privoria.phone2phone.sdk.BackupController
import com.privoria.phone2phone.sdk.BackupManager
import com.privoria.phone2phone.sdk.getSortId
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.CategoryType
import java.util.concurrent.Future
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class FileBackupHelper(val context: Context, val categories: List<AppCategory>, backupController: BackupController, backupCallback: BackupController.BackupCallBack) {



    var asyncGenerationFile: Future<Unit>? = null
    var list : DownloadList = DownloadList()
    val backupManager: BackupManager = BackupManager(context, backupController , backupCallback)


    fun launchFilesGeneration() {
        // The future is assigned under the lock, and the background block takes the lock before
        // launchBackup reads it; the cancellation check depends on it.
        synchronized(this) {
            asyncGenerationFile = doAsync {
                synchronized(this@FileBackupHelper) {}
                LogUtils().d("Start files generation")
                launchBackup()
                onComplete {
                    LogUtils().d("On file generation completed")
                }
            }
        }
    }


    private fun launchBackup() {
        LogUtils().d("create download list")
        // Wallpaper is backed up synchronously before any other category, whether or not it
        // appears in categories.
        backupManager.performBackupSync(CategoryType.WALLPAPER, list)
        // sortedBy builds a new list and is stable, so categories sharing a sort id keep their
        // input order and the categories list itself is untouched.
        val categoriesTmp = categories.sortedBy { it.categoryType.getSortId() }
        for (category in categoriesTmp) {
            asyncGenerationFile?.let {

                // Cancellation is checked once per category before it is dispatched, so categories
                // already handed to performBackupAsync are not stopped by this check.
                if (!it.isCancelled) {
                    getFilesByCat(category, list)
                }
            }?: run {
                LogUtils().e("can't launch category ${category.categoryType} because asyncGeenrationFile is null")
            }

        }


    }


    private fun getFilesByCat(category: AppCategory, list: DownloadList) {
        LogUtils().d()
        when {
            category.categoryType.isContentFileType() -> {
                makeFile(category,  list)
            }
            else -> {
                backupManager.performBackupAsync(category.categoryType, list)}
        }
    }

    private fun makeFile(category: AppCategory, list: DownloadList) {
        LogUtils().d("Début génération fichier ${category.categoryType}")
        when(category.categoryType) {
            CategoryType.APPLICATIONS -> {
                // applications are not backed up from here
            }
            else -> {
                backupManager.performBackupAsync(category.categoryType, list)
            }

        }
    }

    /**
     * Only the backup manager is cancelled here; asyncGenerationFile is left as it is, so the
     * category loop stops only if that future itself is cancelled.
     */
    fun cancelBackup() {
        backupManager.cancelBackup()
    }

}
