package com.privoria.phone2phone.sdk

import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.element.Element

/**
 * Gives each category a fixed ordering key; gaps between values leave room to insert categories
 * without renumbering.
 */
val CategoryType.sortId: Int
    get() {
        return when (this) {
            CategoryType.CONTACT -> 10
            CategoryType.SMS -> 20
            CategoryType.ELEMNTS_MMS -> 22
            CategoryType.CALENDARS -> 30
            CategoryType.CALL -> 40
            CategoryType.APPLICATIONS -> 45
            CategoryType.IMAGES -> 50
            CategoryType.VIDEOS -> 60
            CategoryType.MUSICS -> 70
            CategoryType.MMS -> 80
            CategoryType.NO_TYPE -> 90
            CategoryType.WALLPAPER -> 100
            CategoryType.RINGTONES -> 110
        }
    }

interface BackupController {

    fun cleanBackup()

    fun performBackup(type: CategoryType, backupCallback: BackupCallBack)

    fun cancelOperations()

    fun findOutCategories(): List<AppCategory>

    fun initBackup()

    interface BackupCallBack {

        // Has an empty default, so implementers may ignore category queries.
        fun onQueryCategoriesEnded(categories: List<AppCategory>) {}

        fun onBackupElementCompleted(type: CategoryType, element: Element)

        // Signals the end of a category's backup along with the files it produced.
        fun onBackupCategoryCompleted(type: CategoryType, files: List<FileFactory>)

        fun onBackupError(type: CategoryType, message: String)
    }
}
