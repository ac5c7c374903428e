/*
 * Row type codes for category rows, in visible and invisible variants.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

enum class CategoryRowType(val value: Int) {
    CATEGORY_ROW_SELECTION (3),
    CATEGORY_ROW_RESUME_EMITTER(4),
    CATEGORY_ROW_RESUME_RECEIVER(5),
    /**
     * Each invisible code is its visible counterpart plus three.
     */
    CATEGORY_ROW_SELECTION_INVISIBLE (6),
    CATEGORY_ROW_RESUME_EMITTER_INVISIBLE(7),
    CATEGORY_ROW_RESUME_RECEIVER_INVISIBLE(8)
}
