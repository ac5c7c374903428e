/*
 * Wraps one RestoreManager, built from the given controller and callback, and forwards each
 * request to it unchanged: restore a whole category by type, restore a category with an optional
 * file list, restore a single element, or cancel.
 */
package com.privoria.phone2phone.filerecovery

import android.content.Context
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.sdk.RestoreController
import com.privoria.phone2phone.sdk.RestoreManager
import com.privoria.sdk.backuprestore.CategoryType

class FileRestoreHelper (val context: Context, restoreController: RestoreController, restoreCallback: RestoreController.RestoreCallback) {


    /**
     * Created once per helper, so every restore and the cancel call go to the same manager
     * instance.
     */
    private val restoreManager: RestoreManager = RestoreManager(context, restoreController , restoreCallback)


    /**
     * This overload takes only a type, while the one below takes an AppCategory plus a file list;
     * the argument types decide which one runs.
     */
    fun restoreCategory(categoryType: CategoryType) {
        restoreManager.performRestore(categoryType)
    }

    /**
     * filesToRestore may be null; it is handed unchanged to performRestore.
     */
    fun restoreCategory(category: AppCategory, filesToRestore: List<FileFactory>?) {
        restoreManager.performRestore(category, filesToRestore)
    }

    fun restoreElement(categoryType: CategoryType, fileToRestore : FileFactory){
        restoreManager.performRestoreElement(categoryType, fileToRestore)
    }

    fun cancelRestore() {
        restoreManager.cancelRestore()
    }



}
