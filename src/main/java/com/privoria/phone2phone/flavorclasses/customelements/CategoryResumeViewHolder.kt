/*
 * Concrete view holder that adds nothing to its parent; constructing it only passes the item view
 * up.
 */
package com.privoria.phone2phone.flavorclasses.customelements

import android.view.View

import com.privoria.phone2phone.customelements.views.recyclerCategory.CategoryResumeViewHolderParent

/**
 * CategoryResumeViewHolder
 *
 * ViewHolder Component for CategoryResumeViewHolder
 *
 */
class CategoryResumeViewHolder : CategoryResumeViewHolderParent {
    constructor(itemView: View) : super(itemView)
}
