/*
 * Concrete header row for the category list that forwards its context and row type to its parent
 * unchanged.
 */
package com.privoria.phone2phone.flavorclasses.customelements

import android.content.Context

import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.HeaderRowParent
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.HeaderRowType

class HeaderRow : HeaderRowParent{
    constructor(context: Context, headerRowType: HeaderRowType) : super(context,headerRowType){

    }
}
