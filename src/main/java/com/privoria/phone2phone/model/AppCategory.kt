/*
 * Extends the SDK Category with the state the app tracks for each category during a transfer:
 * selection, progress counters, failures, time estimates, and a filter chosen by type in the
 * secondary constructor. The constructor copies the fields shared with the SDK category.
 * copyValuesChangedByFilter then refreshes counts, size and times after a filtered query, and
 * computesEstimatedTime sums the three time parts into estimatedDuration. SMS and MMS are tied
 * together: MMS is never displayed, and the failures of any linkedCategories are subtracted when
 * toDaoCategory builds the stored Categorie record.
 */
package com.privoria.phone2phone.model

import android.content.Context

import com.privoria.phone2phone.filters.CalendarsFilter
import com.privoria.phone2phone.filters.CallLogsFilter
import com.privoria.phone2phone.filters.ContactsFilter
import com.privoria.phone2phone.filters.FilterParent
import com.privoria.phone2phone.filters.MediasFilter
import com.privoria.phone2phone.filters.SMSFilter
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.sdk.backuprestore.Category
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.State

import java.util.Locale

import kotlin.jvm.Transient

/**
 * Reprend [com.privoria.sdk.backuprestore.Category] en ajoutant des info pour l'application
 * */
class AppCategory() : Category() {

    /**Valeur du filtre sélectionné*/
    var filterValue: String? = ""

    /**
     * Whether the user selected this category; getResult and the stored record both read it.
     */
    var selection: Boolean = false

    var completed: Boolean = false

    var parentElementDownloaded: Boolean = false

    var nbElementPerformed: Int = 0

    var downloadProgression: Double = 0.0

    var lastTransferDate: String? = null

    var nbMediaDownloaded: Int = 0
    /**
     * estimatedTimeForRestoration is derived from count times estimatedTimeForOneRestoration, so
     * the per-element value must be set before copyValuesChangedByFilter, or restoration time
     * stays 0.
     */
    var estimatedTimeForBackup: Double = 0.0
    var estimatedTimeForRestoration: Double = 0.0
    var estimatedTimeForOneRestoration: Double = 0.0
    var nbLinkedElement: Int = 0
    /**
     * Copied to the record's nbUnexportedElements and read back by fromDao.
     */
    var nbUnexportableElements: Int = 0

    /**
     * Est une catégorie associé (Mms associé à Sms)
     * */
    @Transient
    var linkedCategories: MutableList<AppCategory> = mutableListOf()

    /**
     * Le nombre d'éléments qui a échoué
     * */
    var nbElementFailed: Int = 0

    /**
     * Le nombre d'éléments en cours de traitement
     * */
    @Transient
    var nbElementInProgress: Int = 0

    /**
     * Estimation du temps demandé pour le téléchargement de media(s)
     * */
    var estimatedTimeForTransfer: Double = 0.0

    /**
     * Filtre de la catégorie
     * */
    @Transient
    var filter: FilterParent? = null

    /**
     * Est l'état de restauration de la catégorie
     * */
    fun getResult(): Boolean {
        // True only when the category is selected, at least count elements are performed and none
        // failed; e.g. count 10, performed 10, failed 1 gives false.
        return selection && nbElementPerformed >= count && nbElementFailed == 0
    }

    /**
     * Reprend les valeurs de [queriedCategory] recalculées avec le filtre
     * */
    fun copyValuesChangedByFilter(queriedCategory: Category) {
        // The filtered query's estimatedDuration becomes only the backup part; this object's own
        // estimatedDuration is recomputed below as the sum of all parts.
        estimatedTimeForBackup = queriedCategory.estimatedDuration
        // Uses the query's new count, e.g. 40 elements at 0.5 each gives 20.0.
        estimatedTimeForRestoration =
            queriedCategory.count.toDouble() * estimatedTimeForOneRestoration
        count = queriedCategory.count
        // Only media categories take the new size and a transfer time derived from it; the others
        // keep their previous size and estimatedTimeForTransfer.
        if (isMediaCategory()) {
            size = queriedCategory.size
            estimatedTimeForTransfer =
                FileUtils.getTimeToTransferFiles(size)
        }
        // Must run after the three parts above are updated, otherwise the total mixes old and new
        // values.
        estimatedDuration = computesEstimatedTime()
        biggestElementSize = queriedCategory.biggestElementSize
    }

    /**
     * Calcule le temps estimé d'execution
     * */
    fun computesEstimatedTime(): Double {
        // Plain sum, e.g. backup 12.0 + restoration 20.0 + transfer 8.0 = 40.0.
        return estimatedTimeForBackup + estimatedTimeForRestoration + estimatedTimeForTransfer
    }

    /**
     * Vois si est une catégorie de contenu
     * */
    fun isContentCategory(): Boolean {
        // Ringtones count as content, not media; types in neither list, such as ELEMNTS_MMS, are
        // neither content nor media.
        return when (categoryType) {
            CategoryType.CONTACT,
            CategoryType.CALENDARS,
            CategoryType.SMS,
            CategoryType.MMS,
            CategoryType.CALL,
            CategoryType.RINGTONES -> true
            else -> false
        }
    }

    /**
     * Vois si est une catégorie de media
     * */
    fun isMediaCategory(): Boolean {
        return when (categoryType) {
            CategoryType.VIDEOS,
            CategoryType.IMAGES,
            CategoryType.MUSICS -> true
            else -> false
        }
    }

    /**
     * Types des catégories associées à celle-ci (Mms au sms par ex)
     * */
    fun getLinkedCategoryType(): List<CategoryType>? {
        // Returns null rather than an empty list for every type other than SMS.
        return when (categoryType) {
            CategoryType.SMS -> mutableListOf(CategoryType.MMS)
            else -> null
        }
    }

    fun getParentCategoryType(): CategoryType? {
        // Inverse of getLinkedCategoryType: MMS maps to SMS, and every other type maps to null.
        return when(categoryType) {
            CategoryType.MMS -> CategoryType.SMS
            else -> null
        }
    }

    /**
     * Faux si est une catégorie enfant associée à une autre
     * */
    fun mustBeDisplayed(): Boolean {
        // MMS, whose parent type is SMS, is the only type hidden.
        return when (categoryType) {
            CategoryType.MMS -> false
            else -> true
        }
    }

    fun isRestoreFinish(): Boolean {
        // Both success and error count as finished; any other state returns false.
        return state == State.RESTORED || state == State.ERROR_TO_RESTORE
    }

    /**
     *  Convertit [AppCategory] en [Categorie]
     * @param acteId: Id à associer à la catégorie
     * @param forInsertActe: `true` si pour insertion acte
     * */
    fun toDaoCategory(acteId: Long, forInsertActe: Boolean = false): Categorie {
        val dbCategorie = Categorie()
        dbCategorie.type = categoryType.toString()
        dbCategorie.isSelected = selection
        dbCategorie.nbToRestore = count
        // When inserting an act, restored is performed minus failed. Otherwise the whole count is
        // assumed processed and only failures are removed, e.g. count 10 with 2 failed gives 8.
        dbCategorie.nbRestored = if (forInsertActe) {
            (nbElementPerformed.minus(nbElementFailed))
        } else {
            (count.minus(nbElementFailed))
        }
        // Failures of each linked category are subtracted as well, e.g. 8 restored with 1 failed
        // linked element gives 7, so the parent's result reflects its linked categories.
        linkedCategories.forEach {
            dbCategorie.nbRestored = dbCategorie.nbRestored.minus(it.nbElementFailed)
        }
        // True only when restored still equals nbToRestore after all subtractions.
        dbCategorie.result = dbCategorie.nbToRestore == dbCategorie.nbRestored
        dbCategorie.acteId = acteId
        // Size is stored as a Double; fromDao converts it back to a Long.
        dbCategorie.size = size.toDouble()
        dbCategorie.lastTransferDate = lastTransferDate
        dbCategorie.nbUnexportedElements = nbUnexportableElements
        // A null filter value is saved as an empty string.
        dbCategorie.filtre = filterValue ?: ""
        return dbCategorie
    }

    companion object {
        /**
         * Convertit la liste [Category] en une liste de [AppCategory]
         * */
        fun convertCategoryListToAppCategoryList(
            context: Context,
            categories: List<Category>
        ): List<AppCategory> {
            val appCategories = mutableListOf<AppCategory>()
            categories.forEach {
                // Each entry goes through the secondary constructor, so supported types get a
                // matching filter.
                appCategories.add(AppCategory(context, it))
            }
            return appCategories
        }

        fun getInternationalizeName(context: Context, catType: String): String {
            try {
                // Looks up a plurals resource named exactly after catType and takes its quantity-2
                // form in lowercase; a missing resource throws and the message is logged.
                return context.resources.getQuantityString(
                    context.resources.getIdentifier(
                        catType,
                        "plurals",
                        context.packageName
                    ), 2
                ).lowercase(Locale.getDefault())
            } catch (e: Exception) {
                e.message?.let {
                    LogUtils().d(it)
                }
            }
            // Falls back to the raw type string when the lookup failed.
            return catType
        }
    }

    /**
     * Construit à partir d'une [Category]
     * */
    constructor(context: Context, category: Category) : this() {
        /**On recupere les infos commune entre [AppCategory] et [Category]*/
        categoryType = category.categoryType
        // estimatedDuration is copied both as the total and as the backup time, while restoration
        // and transfer times start at 0 here.
        count = category.count
        size = category.size
        biggestElementSize = category.biggestElementSize
        estimatedDuration = category.estimatedDuration
        estimatedTimeForBackup = category.estimatedDuration
        elementsFailed = category.elementsFailed
        // The failure counter starts from the size of the SDK's failed element list.
        nbElementFailed = category.elementsFailed.size

        // Only types with a filter class get one, and every other type leaves filter null; SMS,
        // MMS and ELEMNTS_MMS all share SMSFilter.
        when (categoryType) {
            CategoryType.CONTACT -> {
                filter = ContactsFilter(context, categoryType)
            }
            CategoryType.CALL -> {
                filter = CallLogsFilter(context, categoryType)
            }
            CategoryType.CALENDARS -> {
                filter = CalendarsFilter(context, categoryType)
            }
            CategoryType.SMS,
            CategoryType.MMS,
            CategoryType.ELEMNTS_MMS -> {
                filter = SMSFilter(context, categoryType)
            }
            CategoryType.IMAGES,
            CategoryType.MUSICS,
            CategoryType.VIDEOS -> {
                filter = MediasFilter(context, categoryType)
            }
            else -> {
                //no-op
            }
        }
    }
}
