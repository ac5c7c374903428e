/*
 * Holds the three column labels of a list header row, chosen from string resources by header type;
 * the class is open for subclasses and is always passed to RowParent as visible, with the header
 * type code.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

import android.content.Context

import com.privoria.phone2phone.R

open class HeaderRowParent(context: Context, headerRowType: HeaderRowType) : RowParent(headerRowType.value, true) {
    var firstLabel: String
    var secondLabel: String
    var thirdLabel: String
    /**
     * Starts checked; nothing in this class changes it.
     */
    var isChecked = true
    init {
        when (headerRowType) {
            HeaderRowType.HEADER_SELECTION -> {
                firstLabel = context.getString(R.string.label_data)
                secondLabel = context.getString(R.string.label_quantity_estimated_time)
                // Selection headers have only two labelled columns, so the third label is empty.
                thirdLabel = ""
            }
            HeaderRowType.HEADER_RESUME_EMITTER -> {
                firstLabel = context.getString(R.string.label_data)
                secondLabel = context.getString(R.string.label_quantity)
                thirdLabel =context.getString(R.string.label_data_sent)
            }
            HeaderRowType.HEADER_RESUME_RECEIVER -> {
                firstLabel = context.getString(R.string.label_data)
                secondLabel = context.getString(R.string.label_quantity_fetched)
                thirdLabel =context.getString(R.string.label_quantity_restored)
            }
        }
    }
}
