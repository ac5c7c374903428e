/*
 * Chooses which media a transfer covers for one category. The selected FILTERS entry supplies both
 * the user-facing label and the SDK criteria, and it starts as INTERNE_MEMORY because the parent
 * constructor stores getDefaultFilter() into filter. Callers list the choices through
 * arrayOfAvailableFilters, assign one to filter, then call getDescription for display and
 * toFilterCriteria for the SDK operand. The category is converted to its string form only for the
 * label, while the SDK operands receive the CategoryType itself.
 */
package com.privoria.phone2phone.filters

import android.content.Context

import com.privoria.phone2phone.R
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria
import com.privoria.sdk.backuprestore.filter.medias.MediaLocalMemoryFilterOperand
import com.privoria.sdk.backuprestore.filter.medias.MediaSDMemoryFilterOperand

/**
 * {@inheritDoc}
 */
class MediasFilter(context: Context, catType: CategoryType) : FilterParent(context, catType) {

    /**
     * Types of filter avaialable in this page
     */
    enum class FILTERS : IFILTERS {

        /**
         * Each constant formats its own string resource with the localized category name, so a new
         * constant needs its own label resource here and a branch in toFilterCriteria.
         */
        INTERNE_MEMORY {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_media_interne,
                        AppCategory.getInternationalizeName(context, catType))
            }
        },
        SD_CARD {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_media_sdcard,
                        AppCategory.getInternationalizeName(context, catType))
            }
        },
        ALL {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_media_all,
                        AppCategory.getInternationalizeName(context, catType))
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    override fun getDescription(): String {
        return filter.getDescription(context,
                CategoriesManager.convertSDKTypeToStringType(catType))
    }

    /**
     * {@inheritDoc}
     */
    override val arrayOfAvailableFilters: Array<IFILTERS> get() {
        // This order is the order offered to callers, and a new array is built on every read.
        return arrayOf(FILTERS.INTERNE_MEMORY, FILTERS.SD_CARD, FILTERS.ALL)
    }

    /**
     * {@inheritDoc}
     */
    override fun getDefaultFilter(): IFILTERS {
        return FILTERS.INTERNE_MEMORY
    }

    /**
     * {@inheritDoc}
     */
    override fun toFilterCriteria(): FilterCriteria? {
        var filterCriteria: FilterCriteria? = null

        // ALL, or any other IFILTERS assigned to filter, falls through to null, which is how no
        // storage restriction is expressed to the caller.
        if (filter == MediasFilter.FILTERS.INTERNE_MEMORY) {
            filterCriteria = MediaLocalMemoryFilterOperand(catType)
        } else if (filter == MediasFilter.FILTERS.SD_CARD) {
            filterCriteria = MediaSDMemoryFilterOperand(catType)
        } else {
            filterCriteria = null
        }

        return filterCriteria
    }

}
