/*
 * Wraps a backup SDK's BackupManager to list the data categories on the device, back one of them
 * up and report the resulting files through BackupCallBack. The init block points the SDK
 * configuration at a Phone2Phone folder on external storage and wires in a shared FilterManager,
 * which addingFilter edits per category. queryCategories(callBack) must run first: it fills the
 * shared categories list that performBackup searches, and queryCategory and queryCategories(types)
 * refresh entries in that list. During performBackup an Agent and an EventListener cooperate
 * through downloadListByCategory, so media files seen by the agent are collected per category and
 * handed over when that category completes.
 */
package com.privoria.phone2phone.sdk

import android.content.Context
import android.os.Environment
import com.privoria.phone2phone.filters.FilterParent
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.model.transfertelements.toFileType
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.Agent
import com.privoria.sdk.backuprestore.BackupManager
import com.privoria.sdk.backuprestore.Category
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.configuration.Configuration
import com.privoria.sdk.backuprestore.element.Element
import com.privoria.sdk.backuprestore.element.MediaElement
import com.privoria.sdk.backuprestore.exception.OperationFailureException
import com.privoria.sdk.backuprestore.filter.FilterManager
import com.privoria.sdk.backuprestore.listener.ActionUserType
import com.privoria.sdk.backuprestore.listener.EventListener
import java.io.File
import java.util.EnumMap
import java.util.concurrent.Executors
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.TrueFileFilter

/**
 * Fixed ordering keys used by queryCategories(callBack); for example CONTACT (10) is requested
 * before SMS (20) and ELEMNTS_MMS (22), and RINGTONES (110) sorts last. Because the when is an
 * expression it must cover every enum value, so a new CategoryType needs a key here before the
 * code compiles.
 */
fun CategoryType.getSortId(): Int {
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

class BackupController(@Transient var context: Context) {

    /**
     * BackupController CallBack
     */
    interface BackupCallBack {
        /**
         * Every method has an empty default body, so callers override only the events they need.
         */
        fun onQueryCategoriesEnded(categories: List<AppCategory>) {}
        fun onBackupCategoryCompleted(categoryType: CategoryType, files: List<FileFactory>) {}
        fun onBackupElementCompleted(categoryType: CategoryType, element: Element) {}
        fun onBackupError(categoryType: CategoryType, error: String) {}
    }

    // Internal Components
    private val backupManager = BackupManager.init(context)
    private val filterManager = FilterManager()

    // Backup Common Components
    private val categories = ArrayList<Category>()
    /**
     * Four threads used only to block on query futures, so queryCategories(callBack) returns
     * without waiting for results.
     */
    private val handlerThread = Executors.newFixedThreadPool(4)
    /**
     * Per-category file lists for performBackup: media lists are created in onStartCategory and
     * filled by the agent, and the MMS list is rebuilt in onCompleteCategory.
     */
    private val downloadListByCategory = EnumMap<CategoryType, MutableList<FileFactory>>(
        CategoryType::class.java
    )

    init {
        val configuration = Configuration.init()
        Configuration.setNeedWaitUserAction(false)
        configuration.nbThread = 1

        // Initialize the backup folder path
        val extPath = Environment.getExternalStorageDirectory()
        // With external storage at /storage/emulated/0, for example, the root becomes
        // /storage/emulated/0/Phone2Phone/ with a trailing separator.
        val root = extPath.absolutePath + "/Phone2Phone" + File.separator
        configuration.rootPath = root

        // Set the configuration and filterManager in the BackupManager
        backupManager.setConfiguration(configuration)
        backupManager.setFilterManager(filterManager)
    }

    /**
     * Re-queries one category, blocking on each returned future, and replaces the matching stored
     * entry. It returns the result of the last future that succeeded, or null for NO_TYPE or when
     * every future fails.
     */
    fun queryCategory(type: CategoryType): Category? {
        synchronized(categories) {
            if (type != CategoryType.NO_TYPE) {
                val futures = backupManager.queryCategories(type)
                var category: Category? = null
                for (future in futures) {
                    try {
                        category = future.get()
                        try {
                            // When no stored entry has this type, indexOfFirst gives -1, the
                            // assignment throws and the empty catch leaves the list as it was, so
                            // a new category is never appended here.
                            val index = categories.indexOfFirst { it.categoryType == category!!.categoryType }
                            categories[index] = category!!
                        } catch (e: Exception) {

                        }
                    } catch (e: Exception) {
                        continue
                    }
                }
                return category
            }
            return null
        }
    }

    /**
     * Applies the same refresh as queryCategory to each type in order, skipping NO_TYPE, and
     * returns one category for each type that yielded a result. The local list shadows the field,
     * which is reached through this.categories.
     */
    fun queryCategories(types: List<CategoryType>): List<Category> {
        val categories = ArrayList<Category>()
        synchronized(this.categories) {
            for (type in types) {
                if (type != CategoryType.NO_TYPE) {
                    val futures = backupManager.queryCategories(type)
                    var category: Category? = null
                    for (future in futures) {
                        try {
                            category = future.get()
                            try {
                                val index = this.categories.indexOfFirst { it.categoryType == category!!.categoryType }
                                this.categories[index] = category!!
                            } catch (e: Exception) {

                            }
                        } catch (e: Exception) {

                        }
                    }
                    if (category != null) {
                        categories.add(category)
                    }
                }
            }
        }
        return categories
    }

    /**
     * Queries the categories to backup. Returns the result by calling CallBack onQueryCategoriesEnded method.
     * @param callBack A callback to retrieve the result of the method
     */
    fun queryCategories(callBack: BackupCallBack?) {
        // Clearing first makes the size check below count only this run's results, and drops
        // anything an earlier call stored.
        this.categories.clear()
        // Categories are requested in getSortId order, leaving out NO_TYPE, RINGTONES and
        // APPLICATIONS.
        val categories =
            CategoryType.values().toMutableList().sortedBy { it.getSortId() }.filter {
                it != CategoryType.NO_TYPE && it != CategoryType.RINGTONES && it != CategoryType.APPLICATIONS
            }.toTypedArray()
        val futures = backupManager.queryCategories(*categories)
        // Adds each category in the categories list
        for (future in futures) {
            // Each future is awaited on the pool, so categories are added in completion order
            // rather than sort order.
            handlerThread.execute {
                try {
                    val category = future.get()
                    LogUtils().i("category = " + category.categoryType)
                    synchronized(this.categories) {
                        this.categories.add(category)
                        // If every category has been added in the list, then we can confirm the end of the querying step
                        if (this.categories.size == categories.size) {
                            callBack?.onQueryCategoriesEnded(
                                AppCategory.convertCategoryListToAppCategoryList(
                                    context,
                                    this.categories
                                )
                            )
                        }
                    }
                } catch (exception: Exception) {
                    LogUtils().e("Error during querying categories", exception.message)
                }
            }
        }
    }

    /**
     * Start the backup operation of a specific category contains in the stored categories.
     * Results are returned by the backupCallback object.
     * @param type The type of category to backup.
     * @param backupCallBack The callback to get the backup operation results.
     */
    fun performBackup(type: CategoryType, backupCallBack: BackupCallBack) {
        // Only categories stored by queryCategories(callBack) can be backed up; for any other type
        // the method returns without calling the callback.
        val category = this.categories.find { it.categoryType == type }
        if (category != null) {
            val configuration = backupManager.configuration
            configuration.setAutoDelivery(true)
            // The agent is set on the shared BackupManager, so each call replaces the previous
            // one; it returns true for every element and category.
            backupManager.setAgent(object : Agent {
                override fun perform(element: Element?): Boolean {
                    if (element is MediaElement) {
                        val file = File(element.realPath)
                        // url strips the external storage prefix, so
                        // /storage/emulated/0/DCIM/a.jpg becomes /DCIM/a.jpg; entireNameRenamed
                        // strips the same prefix from root plus mediaPath.
                        val fileFactory = FileFactory(
                            name = file.name,
                            url = element.realPath.substring(Environment.getExternalStorageDirectory().path.length),
                            entireNameRenamed = (element.root + element.mediaPath).substring(
                                Environment.getExternalStorageDirectory().path.length
                            ),
                            size = file.length(),
                            type = element.categoryType.toFileType(element.name)
                        )
                        // Adds the file only when onStartCategory has created a list for this
                        // type, which is the case for IMAGES, VIDEOS and MUSICS; media elements of
                        // any other type are dropped.
                        this@BackupController.downloadListByCategory[element.categoryType]?.add(fileFactory)
                    }
                    return true
                }

                override fun perform(category: Category?): Boolean = true

                override fun perform(categories: MutableList<Category>?): Boolean = true
            })
            // Element completions and errors are reported under the requested type, while category
            // completions use the completed category's own type.
            backupManager.performOperation(mutableListOf(category), object : EventListener {
                override fun onCompleteElement(element: Element) {
                    backupCallBack.onBackupElementCompleted(type, element)
                }

                override fun onCompleteCategory(category: Category) {
                    LogUtils().d("onCompleteCategory " + category.categoryType)
                    // Category errors are only logged; completion is still reported below.
                    if (category.errors.isNotEmpty()) {
                        LogUtils().e("=== Error on backup category ${category.categoryType} ===")
                        category.errors.forEach { LogUtils().e(it) }
                    }
                    when (category.categoryType) {
                        // Media categories report the list gathered by the agent; a missing list,
                        // which means onStartCategory did not run for that type, is reported as an
                        // error.
                        CategoryType.IMAGES, CategoryType.VIDEOS, CategoryType.MUSICS -> {
                            downloadListByCategory[category.categoryType]?.let {
                                backupCallBack.onBackupCategoryCompleted(
                                    category.categoryType,
                                    it
                                )
                            } ?: backupCallBack.onBackupError(
                                category.categoryType,
                                "AppCategory is media category but doesn't have any files associated"
                            )
                        }
                        CategoryType.MMS -> {
                            // The MMS list is reset here rather than in onStartCategory, so it
                            // holds only the files found under generatedUri in this run.
                            downloadListByCategory[category.categoryType] = mutableListOf()
                            // MMS AppCategory to get all files
                            category.generatedUri.path?.let {
                                // Collects every file in that folder and in all its subfolders,
                                // whatever its name.
                                val list = FileUtils.listFiles(
                                    File(it),
                                    TrueFileFilter.INSTANCE,
                                    TrueFileFilter.INSTANCE
                                )
                                for (file in list) {
                                    val fileFactory = FileFactory(
                                        name = file.name,
                                        url = file.path.substring(Environment.getExternalStorageDirectory().path.length),
                                        entireNameRenamed = file.path.substring(
                                            Environment.getExternalStorageDirectory().path.length
                                        ),
                                        size = file.length(),
                                        type = category.categoryType.toFileType(file.name)
                                    )
                                    downloadListByCategory[category.categoryType]?.add(fileFactory)
                                }
                                backupCallBack.onBackupCategoryCompleted(
                                    category.categoryType,
                                    downloadListByCategory[category.categoryType]!!
                                )
                            } ?: backupCallBack.onBackupError(
                                category.categoryType,
                                "AppCategory is MMS category but doesn't have uri"
                            )
                        }
                        else -> {
                            // Any other category yields the single file at generatedUri, reported
                            // as a one-item list with its paths stripped of the external storage
                            // prefix.
                            category.generatedUri.path?.let {
                                val file = File(it)
                                val fileFactory = FileFactory(
                                    name = file.name,
                                    url = file.path.substring(Environment.getExternalStorageDirectory().path.length),
                                    entireNameRenamed = file.path.substring(
                                        Environment.getExternalStorageDirectory().path.length
                                    ),
                                    size = file.length(),
                                    type = category.categoryType.toFileType(file.name)
                                )
                                backupCallBack.onBackupCategoryCompleted(
                                    category.categoryType,
                                    mutableListOf(fileFactory)
                                )
                            } ?: backupCallBack.onBackupError(
                                category.categoryType,
                                "AppCategory is content category but doesn't have uri"
                            )
                        }
                    }
                }

                // Only an OperationFailureException reaches the caller, as an error with an empty
                // message under the requested type; any other exception is only logged.
                override fun onError(exception: Exception?) {
                    exception?.message?.let { LogUtils().e(it) }
                    when (exception) {
                        is OperationFailureException -> backupCallBack.onBackupError(type, "")
                    }
                }

                override fun onStart() {
                    LogUtils().d("OnStart")
                }

                override fun onComplete() {
                    LogUtils().d("onComplete")
                }

                // Gives each media category a fresh list, so files from an earlier backup of the
                // same type are not reported again.
                override fun onStartCategory(category: Category) {
                    when (category.categoryType) {
                        CategoryType.IMAGES, CategoryType.VIDEOS, CategoryType.MUSICS -> {
                            this@BackupController.downloadListByCategory[category.categoryType] = mutableListOf()
                        }
                        else -> {}
                    }
                }

                override fun onStartElement(element: Element) {
                }

                override fun onWaitActionUser(type: ActionUserType) {
                }
            })
        }
    }

    /**
     * The old filter is removed first, so when toFilterCriteria returns null the category is left
     * with no filter.
     */
    fun addingFilter(type: CategoryType, categoryFilter: FilterParent) {
        filterManager.remove(type)
        categoryFilter.toFilterCriteria()?.let {
            filterManager.put(type, it)
        }
    }

    /**
     * Targets the root path set in init, for example /storage/emulated/0/Phone2Phone/.
     */
    fun cleanBackup() {
        val configuration = backupManager.configuration
        val recoveryPath = configuration.rootPath
        File(recoveryPath).delete()
    }

    /**
     * Pauses and then cancels whatever operation the shared BackupManager is running.
     */
    fun cancelOperations() {
        backupManager.pauseOperation()
        backupManager.cancelOperation()
    }
}
