/*
 * Base holder for result rows. It finds its label views once and fills them from a CategoryRow's
 * category: the plural name, the count minus unexportable elements, and that figure minus failed
 * ones. The icon shows check or close according to the category's getResult.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privoria.phone2phone.R
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryRow

open class CategoryResumeViewHolderParent : RecyclerView.ViewHolder {
    protected var context: Context
    /**
     * Nullable, so display skips the icon when the layout lacks this view.
     */
    protected var imgResult: ImageView? = null
    protected var firstLabel: TextView
    protected var secondLabel: TextView
    protected var thirdLabel: TextView

    constructor(itemView: View) : super(itemView) {
        context = itemView.context

        imgResult = itemView.findViewById(R.id.imgResult)
        firstLabel = itemView.findViewById<TextView>(R.id.firstLabel)
        secondLabel = itemView.findViewById<TextView>(R.id.secondLabel)
        thirdLabel = itemView.findViewById<TextView>(R.id.thirdLabel)
    }

    open fun display(categoryRow: CategoryRow) {
        val category = categoryRow.category

        firstLabel.text = category.getInternationalizeNameWithNumber(context, category.count)
        // Example: a count of 10 with 2 unexportable and 1 failed shows 8 here and 7 in the third
        // label.
        secondLabel.text = (category.count - category.nbUnexportableElements).toString()
        thirdLabel.text = (category.count - category.nbUnexportableElements - category.nbElementFailed).toString()

        if (category.getResult()) {
            imgResult?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.check))
        } else {
            imgResult?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.close))
        }
    }
}
