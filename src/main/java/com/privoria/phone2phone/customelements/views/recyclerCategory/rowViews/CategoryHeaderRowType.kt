/*
 * Row type codes for the two category section header rows.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

enum class CategoryHeaderRowType(val value: Int) {
    CATEGORY_HEADER_CONTENT(6),
    CATEGORY_HEADER_MEDIAS(7)
}
