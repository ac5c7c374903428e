/*
 * Represents one app category row; RowParent gets the CategoryRowType code and, as visibility, the
 * category's mustBeDisplayed() result.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

import com.privoria.phone2phone.model.AppCategory

/**
 * Visibility is evaluated once here and is not refreshed if the category changes later.
 */
class CategoryRow(var categoryRowType: CategoryRowType, var category: AppCategory) : RowParent(categoryRowType.value, category.mustBeDisplayed()) {


    companion object {
        // Maps a visible row type to its invisible counterpart; anything else falls back to the receiver one
        fun getInvisibleCategoryRowType(categoryRowType: CategoryRowType): CategoryRowType {
            return  when (categoryRowType) {
                CategoryRowType.CATEGORY_ROW_SELECTION -> CategoryRowType.CATEGORY_ROW_SELECTION_INVISIBLE
                CategoryRowType.CATEGORY_ROW_RESUME_EMITTER -> CategoryRowType.CATEGORY_ROW_RESUME_EMITTER_INVISIBLE
                CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER -> CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER_INVISIBLE
                else -> CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER_INVISIBLE
            }
        }
    }

    /**
     * These view-state flags have no logic here; a new row starts checked, not disabled-looking
     * and not already checked.
     */
    var disableLook = false
    var isChecked = true
    var alreadyChecked = false
}
