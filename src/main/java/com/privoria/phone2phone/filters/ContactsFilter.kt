/*
 * Filter for the contacts category that offers local-only, SIM-only, or all contacts.
 * toFilterCriteria returns a LocalContactFilterOperand or a SIMContactFilterOperand for the first
 * two and null for ALL. Unlike the other filters, it sets the inherited filtersEnabled flag to
 * false when constructed.
 */
package com.privoria.phone2phone.filters

import android.content.Context
import com.privoria.phone2phone.R
import com.privoria.phone2phone.utils.manager.CategoriesManager
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.filter.FilterCriteria
import com.privoria.sdk.backuprestore.filter.contacts.LocalContactFilterOperand
import com.privoria.sdk.backuprestore.filter.contacts.SIMContactFilterOperand

class ContactsFilter(context: Context, catType: CategoryType) : FilterParent(context, catType = catType) {

    /**
     * The array lists LOCAL, SIM, ALL, which differs from the enum's declaration order (ALL,
     * LOCAL, SIM), so positions in this array do not match ordinals.
     */
    override val arrayOfAvailableFilters: Array<IFILTERS>
        get() = arrayOf(FILTERS.LOCAL, FILTERS.SIM, FILTERS.ALL)

    init {
        // Runs after FilterParent's constructor, so it overrides whatever value the parent gave
        // filtersEnabled.
        filtersEnabled = false
    }

    override fun toFilterCriteria(): FilterCriteria? {
        return when (filter) {
            FILTERS.LOCAL -> {
                LocalContactFilterOperand()
            }
            FILTERS.SIM -> {
                SIMContactFilterOperand()
            }
            else -> {
                // ALL, or any IFILTERS value other than LOCAL or SIM, gives no criteria.
                null
            }
        }
    }

    override fun getDescription(): String {
        return filter.getDescription(context, CategoriesManager.convertSDKTypeToStringType(catType))
    }

    override fun getDefaultFilter(): IFILTERS = FILTERS.ALL


    enum class FILTERS : IFILTERS {
        ALL {
            override fun getDescription(context: Context, catType: String): String {
                // catType is unused in all three descriptions; each returns one fixed string
                // resource.
                return context.getString(R.string.label_filter_contact_all)
            }
        },
        LOCAL{
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_contact_local)
            }
        },
        SIM{
            override fun getDescription(context: Context, catType: String): String {
                return context.getString(R.string.label_filter_contact_sim)
            }
        };

    }

}
