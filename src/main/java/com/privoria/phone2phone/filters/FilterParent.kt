package com.privoria.phone2phone.filters

import android.content.Context

import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria

/**
 * Every subclass is expected to pick one entry of its own IFILTERS set, starting from
 * getDefaultFilter(); the category type is fixed for the life of the instance.
 */
abstract class FilterParent(protected var context: Context, var catType: CategoryType) {

    var filter: IFILTERS
    protected var filtersEnabled: Boolean = true

    init {
        // This runs inside the base constructor, so getDefaultFilter() is called before subclass
        // properties are initialised and must not read them.
        this.filter = getDefaultFilter()
    }

    val isFiltersEnabled: Boolean
        get() {
            return filtersEnabled
        }

    interface IFILTERS {

        /**
         * Get a string containing the description and translation of the filter selected
         */
        fun getDescription(context: Context, catType: String): String

    }

    /**
     * Get the default filter instance
     */
    abstract fun getDefaultFilter(): IFILTERS

    /**
     * Get the description of the filter selected
     */
    abstract fun getDescription(): String

    /**
     * Get an array containing all the available filters inside this package
     */
    abstract val arrayOfAvailableFilters: Array<IFILTERS>

    /**
     * Get a filter criteria for this filter
     */
    abstract fun toFilterCriteria(): FilterCriteria?

}
