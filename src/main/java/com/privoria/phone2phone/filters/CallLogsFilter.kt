/*
 * Filter for the call-log category with three choices: last month, last three months, or all.
 * toFilterCriteria maps a month choice to a LastMonthsFromDateCallLogsFilterOperand holding that
 * count and the current time as the anchor. ALL, or any other value, gives null. Descriptions come
 * from a plural resource whose quantity equals the month count, or from a plain string for ALL.
 */
package com.privoria.phone2phone.filters

import android.content.Context
import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria
import com.privoria.sdk.backuprestore.filter.callLogs.LastMonthsFromDateCallLogsFilterOperand
import java.util.Date

class CallLogsFilter(context: Context, catType: CategoryType) : FilterParent(context, catType = catType) {


    override val arrayOfAvailableFilters: Array<IFILTERS>
        get() = arrayOf(FILTERS.LAST_1_MONTH, FILTERS.LAST_3_MONTHS, FILTERS.ALL)


    override fun toFilterCriteria(): FilterCriteria? {
        return when (filter) {
            FILTERS.LAST_1_MONTH -> {
                // The month count here must match the quantity used in LAST_1_MONTH's description.
                // The Date is taken at the moment this method is called, not when the filter was
                // chosen.
                LastMonthsFromDateCallLogsFilterOperand(1, Date(System.currentTimeMillis()))
            }
            FILTERS.LAST_3_MONTHS -> {
                LastMonthsFromDateCallLogsFilterOperand(3, Date(System.currentTimeMillis()))
            }
            else -> {
                // Covers ALL and any IFILTERS value outside the two month choices.
                null
            }
        }
    }

    override fun getDescription(): String {
        return filter.getDescription(context, CategoriesManager.convertSDKTypeToStringType(catType))
    }

    override fun getDefaultFilter(): IFILTERS = FILTERS.ALL


    enum class FILTERS : IFILTERS {
        LAST_1_MONTH {
            override fun getDescription(context: Context, catType: String): String {
                return context.resources.getQuantityString(R.plurals.label_filter_calllog_lastxmonth, 1, 1)
            }
        },
        LAST_3_MONTHS{
            override fun getDescription(context: Context, catType: String): String {
                // The quantity (3) chooses the plural form and the same 3 is formatted into the
                // text; keep it equal to the operand's month count.
                return context.resources.getQuantityString(R.plurals.label_filter_calllog_lastxmonth, 3, 3)
            }
        },
        ALL {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_calllog_all)
            }
        };
    }
}
