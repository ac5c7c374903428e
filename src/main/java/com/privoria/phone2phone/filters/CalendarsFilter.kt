/*
 * Filter for the calendar category with three choices: the last year plus future events, the last
 * two years plus future events, or everything. toFilterCriteria turns the selected filter into a
 * LastMonthsFromDateCalendarFilterOperand holding a month count and the current time. ALL produces
 * null, and so does any other IFILTERS value. Each choice's description comes from a plural or
 * plain string resource.
 */
package com.privoria.phone2phone.filters

import android.content.Context
import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria
import com.privoria.sdk.backuprestore.filter.calendars.LastMonthsFromDateCalendarFilterOperand
import java.util.Date

class CalendarsFilter(context: Context, catType: CategoryType) : FilterParent(context, catType = catType) {


    override val arrayOfAvailableFilters: Array<IFILTERS>
        get() = arrayOf(FILTERS.LAST_1_YEAR_AND_FUTURE, FILTERS.LAST_2_YEAR_AND_FUTURE, FILTERS.ALL)


    override fun toFilterCriteria(): FilterCriteria? {
        return when (filter) {
            FILTERS.LAST_1_YEAR_AND_FUTURE -> {
                // The year choices are given in months (1 year is 12, 2 years are 24). The anchor
                // date is read at call time, so two calls made at different moments give different
                // criteria.
                LastMonthsFromDateCalendarFilterOperand(12, Date(System.currentTimeMillis()))
            }
            FILTERS.LAST_2_YEAR_AND_FUTURE -> {
                LastMonthsFromDateCalendarFilterOperand(24, Date(System.currentTimeMillis()))
             }
            else -> {
                // Reached for ALL, and for any selected filter that is not one of the two year
                // choices.
                null
            }
        }
    }

    override fun getDescription(): String {
        return filter.getDescription(context, CategoriesManager.convertSDKTypeToStringType(catType))
    }

    override fun getDefaultFilter(): IFILTERS = FILTERS.ALL


    enum class FILTERS : IFILTERS {
        LAST_1_YEAR_AND_FUTURE {
            override fun getDescription(context: Context, catType: String): String {
                // The first 1 picks the plural form and the second fills the format argument, so
                // both must change together with the year count.
                return context.resources.getQuantityString(R.plurals.label_filter_calendar_lastxyear, 1, 1)
            }
        },
        LAST_2_YEAR_AND_FUTURE {
            override fun getDescription(context: Context, catType: String): String {
                return context.resources.getQuantityString(R.plurals.label_filter_calendar_lastxyear, 2, 2)
            }
         },
        ALL {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_calendar_all)
            }
        };
    }
}
