/*
 * Holds a category section header's label and icon, chosen from resources by header type; the row
 * is always passed to RowParent as visible.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.privoria.phone2phone.R

class CategoryHeaderRow(context : Context, categoryHeaderRowType: CategoryHeaderRowType) : RowParent(categoryHeaderRowType.value, true) {
    var name: String
    var drawableIcon: Drawable?
    init {
        // The when covers every enum value, so both fields are always set; a new header type needs
        // its own branch here.
        when (categoryHeaderRowType) {
            CategoryHeaderRowType.CATEGORY_HEADER_MEDIAS -> {
                name = context.getString(R.string.label_section_medias)
                drawableIcon = ContextCompat.getDrawable(context, R.drawable.ic_section_medias)
            }
            CategoryHeaderRowType.CATEGORY_HEADER_CONTENT -> {
                name = context.getString(R.string.label_section_content)
                drawableIcon = ContextCompat.getDrawable(context, R.drawable.ic_section_content)
            }
        }
    }
}
