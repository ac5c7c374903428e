/*
 * Base row model: an integer type code and a mutable visibility flag.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews

open class RowParent(val type: Int, var visible: Boolean)
