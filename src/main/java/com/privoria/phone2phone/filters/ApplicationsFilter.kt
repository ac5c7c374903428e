/*
 * Filter for the applications category that offers ALL as its only choice. toFilterCriteria
 * returns null, so this category never yields filter criteria.
 */
package com.privoria.phone2phone.filters

import android.content.Context
import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria

class ApplicationsFilter(context: Context, catType: CategoryType) : FilterParent(context, catType = catType) {



    override val arrayOfAvailableFilters: Array<IFILTERS>
        get() = arrayOf(FILTERS.ALL)


    override fun toFilterCriteria(): FilterCriteria? {
        return null
    }

    override fun getDescription(): String {
       // The category type is turned into its string name and passed to the selected filter's
       // description.
       return filter.getDescription(context, CategoriesManager.convertSDKTypeToStringType(catType))
    }

    override fun getDefaultFilter(): IFILTERS {
        return FILTERS.ALL
    }

    enum class FILTERS : IFILTERS {
        ALL {
            // catType is ignored here; the text is one fixed string resource.
            override fun getDescription(context: Context, catType : String) : String {
                return context.getString(R.string.label_description_application)
            }
        };
    }

}
