/*
 * Chooses how far back SMS or MMS messages reach in a transfer. The selected FILTERS entry
 * supplies both the label and the SDK criteria, and it starts as ALL through the parent
 * constructor's call to getDefaultFilter. One enum serves both message kinds, and toFilterCriteria
 * checks catType to pick the SMS or the MMS operand. The labels ignore the category string, so the
 * conversion of catType in getDescription does not change the text.
 */
package com.privoria.phone2phone.filters

import android.content.Context

import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria
import com.privoria.sdk.backuprestore.filter.smsMms.LastMonthsFromDateMmsFilterOperand
import com.privoria.sdk.backuprestore.filter.smsMms.LastMonthsFromDateSmsFilterOperand

import java.util.Date

/**
 * {@inheritDoc}
 */
class SMSFilter(context: Context, catType: CategoryType) : FilterParent(context, catType) {
    /**
     * Types of filter avaialable in this page
     */
    enum class FILTERS : IFILTERS {

        LAST_3_MONTHS {
            override fun getDescription(context: Context, catType: String): String {
                // The month count is passed as a format argument, so the same resource serves both
                // 3 and 6.
                return context.getString(R.string.label_filter_sms_lastxmonth, 3)
            }
        },
        LAST_6_MONTHS {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_sms_lastxmonth, 6)
            }
        },
        LAST_YEAR {
            override fun getDescription(context: Context, catType: String): String {
                // LAST_YEAR has a label of its own but maps to a 12-month window in
                // toFilterCriteria.
                return context.getString(R.string.label_filter_sms_lastyear)
            }
        },
        ALL {
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_sms_all)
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
        return arrayOf(FILTERS.LAST_3_MONTHS, FILTERS.LAST_6_MONTHS, FILTERS.LAST_YEAR, FILTERS.ALL)
    }

    /**
     * {@inheritDoc}
     */
    override fun getDefaultFilter(): IFILTERS {
        return FILTERS.ALL
    }

    /**
     * {@inheritDoc}
     */
    override fun toFilterCriteria(): FilterCriteria? {
        var filterCriteria: FilterCriteria? = null

        // Any category other than SMS, not only MMS, takes the MMS branch below.
        if (catType == CategoryType.SMS) {
            if (filter == FILTERS.LAST_3_MONTHS) {
                // The window is measured back from the clock at the moment of this call, so
                // criteria built later cover a later range; for example, 3 means the three months
                // before now.
                filterCriteria = LastMonthsFromDateSmsFilterOperand(3, Date(System.currentTimeMillis()))
            } else if (filter == FILTERS.LAST_6_MONTHS) {
                filterCriteria = LastMonthsFromDateSmsFilterOperand(6, Date(System.currentTimeMillis()))
            } else if (filter == FILTERS.LAST_YEAR) {
                filterCriteria = LastMonthsFromDateSmsFilterOperand(12, Date(System.currentTimeMillis()))
            } else {
                // ALL yields null, meaning no date limit is applied.
                filterCriteria = null
            }
        } else {
            if (filter == FILTERS.LAST_3_MONTHS) {
                filterCriteria = LastMonthsFromDateMmsFilterOperand(3, Date(System.currentTimeMillis()))
            } else if (filter == FILTERS.LAST_6_MONTHS) {
                filterCriteria = LastMonthsFromDateMmsFilterOperand(6, Date(System.currentTimeMillis()))
            } else if (filter == FILTERS.LAST_YEAR) {
                filterCriteria = LastMonthsFromDateMmsFilterOperand(12, Date(System.currentTimeMillis()))
            } else {
                filterCriteria = null
            }
        }

        return filterCriteria
    }

}
