/*
 * Lists a category's available filters as radio-button rows in a dialog and reports the one the
 * user taps. The adapter keeps the checked index itself. It starts at the index of the current
 * filter and moves to the tapped row, and a full redraw then makes getView check exactly that row.
 * A tap also logs an analytics event and passes the chosen filter to the listener.
 */
package com.privoria.phone2phone.customelements.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import com.privoria.phone2phone.R
import com.privoria.phone2phone.filters.FilterParent
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.manager.CategoriesManager
import java.text.Normalizer
import java.util.Locale

class FilterListAdapter(
        context: Context, val category: AppCategory, val filters: Array<FilterParent.IFILTERS>,
        currentFilter: FilterParent.IFILTERS?, val listener: OnCustomDialogListClick) : ArrayAdapter<FilterParent.IFILTERS>(context, 0, filters) {
    /**
     * Held as Any? but compared with an Int position in getView. An index of -1, from a null
     * current filter or one not in the array, leaves every row unchecked until a tap.
     */
    private var selectedPosition: Any? = getDefaultPosition(currentFilter)
    /**
     * One field reused by every getView call; it only points at the holder of the row being bound
     * at that moment.
     */
    private var viewHolder =
        ViewHolder()
    private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()

    private fun getDefaultPosition(filter: FilterParent.IFILTERS?): Any {
        return filters.toMutableList().indexOf(filter)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView: View
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.dialog_list_custom_row, parent, false)
            // Each inflated row gets its own holder, which a recycled row brings back as its tag.
            viewHolder = ViewHolder()
            viewHolder.radioButton = rowView.findViewById(R.id.rbItem)
            rowView.tag = viewHolder
        } else {
            rowView = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // The screen current before this popup is read first, so that a tap can restore it after
        // the popup's own screen has been set on this bind.
        val actualScreen = TagHelper.actualScreen
        TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_POPIN_SELECTION_DONNEES)
        viewHolder.radioButton?.let { radioButton ->
            val item = filters[position]
            radioButton.text =
                item.getDescription(context, CategoriesManager.convertSDKStringTypeToStringType(category.categoryType.name))
            radioButton.isChecked = (selectedPosition == position)
            // Set on every bind, so a recycled row's listener always refers to the position it now
            // shows.
            radioButton.setOnClickListener {
                val itemRadio = filters[position]
                // Log id: "<category>_<label in lower case, spaces as underscores, without accents>"
                val logId = "${category.categoryType.toString().lowercase(Locale.getDefault())}_${radioButton.text.toString().lowercase(Locale.getDefault()).replace(" ", "_").unaccent()}"
                TagHelper.addingLogEvent(TagHelper.ItemID.SOURCE_POPIN_SELECTION_DONNEES, logId)
                actualScreen?.let {
                    TagHelper.setCurrentScreen(actualScreen)
                }

                // The position is stored before notifyDataSetChanged so the redraw unchecks the
                // old row and checks this one. The listener is called last, with the filter at the
                // tapped position.
                selectedPosition = position
                this.notifyDataSetChanged()
                listener.onClick(itemRadio)
            }
        }

        return rowView
    }

    inner class ViewHolder {
        var radioButton: RadioButton? = null
    }

    interface OnCustomDialogListClick {
        fun onClick(filter: FilterParent.IFILTERS)
    }

    // Removes diacritics by decomposing the text and dropping the combining marks
    fun CharSequence.unaccent(): String {
        // NFD splits, for example, 'é' into 'e' plus a combining acute accent. The regex then
        // removes the accent, leaving 'e'.
        val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
        return REGEX_UNACCENT.replace(normalized, "")
    }
}
