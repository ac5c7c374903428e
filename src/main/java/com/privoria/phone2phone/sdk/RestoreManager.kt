/*
 * Restores media files by asking the system media scanner to index them, and restores other
 * categories by handing them to RestoreController. Results from both paths are reported to the
 * RestoreCallback given at construction: one element completion per scanned file, then one
 * category completion for a list. The type-based restore wraps that callback in a forwarding one
 * that also logs the end of the category.
 */
package com.privoria.phone2phone.sdk

import android.content.Context
import android.media.MediaScannerConnection
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.State
import com.privoria.sdk.backuprestore.element.Element
import com.privoria.sdk.backuprestore.element.MediaElement

class RestoreManager(val context: Context, private val restoreController: RestoreController, private val restoreCallback: RestoreController.RestoreCallback) {

    /**
     * Private overload that lets the public type-based restore pass its forwarding callback to the
     * controller.
     */
    private fun performRestore(type: CategoryType, restoreCallback: RestoreController.RestoreCallback) {
        restoreController.performRestore(type, restoreCallback)
    }

    /**
     * Restore category passed by parameter
     * @param category Category to restore
     * @param filesToRestore Files to restore
     */
    fun performRestore(category: AppCategory, filesToRestore: List<FileFactory>?) {
        // A null list is treated as a failure: the category is marked ERROR_TO_RESTORE and
        // reported complete without any scan.
        if (filesToRestore == null) {
            category.state = State.ERROR_TO_RESTORE
            restoreCallback.onRestoreCategoryCompleted(category)
            return
        }
        // An empty list has nothing to scan, so the category is reported restored at once.
        if (filesToRestore.isEmpty()) {
            category.state = State.RESTORED
            restoreCallback.onRestoreCategoryCompleted(category)
            return
        }
        val filePaths: ArrayList<String?> = arrayListOf()
        filesToRestore.mapTo(filePaths) { it.getFormattedPath() }

        // Counts scan callbacks; with 3 paths, the third callback brings nbEndScan to 3, which
        // equals totalElement and completes the category.
        var nbEndScan = 0
        val totalElement: Int = filePaths.size
        // Each scanned path is reported as a RESTORED MediaElement, and a null path becomes an
        // empty string.
        MediaScannerConnection.scanFile(context, filePaths.toTypedArray(), null) { path, _ ->
            restoreCallback.onRestoreElementCompleted(category.categoryType, MediaElement(path ?: "", category.categoryType).apply { state = State.RESTORED })
            if (++nbEndScan >= totalElement) {
                LogUtils().d("End restore category :  ${category.categoryType}")
                category.state = State.RESTORED
                restoreCallback.onRestoreCategoryCompleted(category)
            }
        }
    }

    /**
     * Restore a single file
     * @param categoryType Category containing the file
     * @param fileToRestore File to restore
     */
    fun performRestoreElement(categoryType: CategoryType, fileToRestore: FileFactory) {
        // Reports only the element; unlike the list-based restore, no category completion follows.
        MediaScannerConnection.scanFile(context, arrayOf(fileToRestore.getFormattedPath()), null) { path, _ ->
            restoreCallback.onRestoreElementCompleted(categoryType, MediaElement(path ?: "", categoryType).apply { state = State.RESTORED })
        }
    }

    /**
     * Runs an SDK restore for the type; element and error events pass through unchanged.
     */
    fun performRestore(type: CategoryType) {
        performRestore(type, object : RestoreController.RestoreCallback {
            override fun onRestoreError(error: String?) {
                restoreCallback.onRestoreError(error)
            }

            override fun onRestoreElementCompleted(categoryType: CategoryType, element: Element) {
                restoreCallback.onRestoreElementCompleted(categoryType, element)
            }

            override fun onRestoreCategoryCompleted(category: AppCategory) {
                LogUtils().d("End restore category :  ${category.categoryType}")
                restoreCallback.onRestoreCategoryCompleted(category)
            }
        })
    }

    fun cancelRestore() {
        // Only the SDK operation is cancelled; this call does not touch media scans started above.
        restoreController.cancelOperations()
    }
}
