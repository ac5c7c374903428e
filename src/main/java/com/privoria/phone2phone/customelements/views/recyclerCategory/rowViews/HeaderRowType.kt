/*
 * Row type codes for the three list header rows.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

enum class HeaderRowType(val value: Int) {
    HEADER_SELECTION (0),
    HEADER_RESUME_EMITTER(1),
    HEADER_RESUME_RECEIVER(2)
}
