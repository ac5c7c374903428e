/*
 * Shows app categories as a vertical list in one of three modes: selection, sender recap or
 * receiver recap. The caller chooses the mode in initWithCategories, which sorts the categories
 * and builds a flat list of rows. That list is a title header, then a content section, then a
 * media section, each section starting with its own section header. The list is filtered by
 * visibility and handed to AdapterCategory together with the listener and the available space.
 * selectioncategoryListener must be assigned before initWithCategories, because the adapter gets
 * the listener's value when it is created and does not see a later assignment.
 */
package com.privoria.phone2phone.customelements.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privoria.phone2phone.customelements.views.recyclerCategory.AdapterCategory
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryHeaderRow
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryHeaderRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryRow
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.HeaderRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.RowParent
import com.privoria.phone2phone.flavorclasses.customelements.HeaderRow
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.sdk.getSortId
import com.privoria.phone2phone.utils.LogUtils

class CategoriesTable : RecyclerView {

    /**
     * Read only when initTable builds the adapter; assigning it after initWithCategories does not
     * reach the current adapter.
     */
    var selectioncategoryListener : SelectionCategoryEvent? = null
    /**
     * Sum of estimatedDuration over every category passed in, including those whose rows are
     * hidden; for example, 1.5 and 2.0 give 3.5.
     */
    var maxTimeValue : Double = 0.0

    /**
     * A view built in code has no attrs, so init falls back to MATCH_PARENT width and WRAP_CONTENT
     * height.
     */
    constructor(context: Context) : super(context) { init(null) }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(attrs) }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(attrs) }

    private fun init(attrs: AttributeSet?) {
        // The layout params come from the XML attributes, or match the parent's width and wrap the
        // content when attrs is null, plus a fixed 10px margin on every side.
        layoutParams = (attrs?.let { RecyclerView.LayoutParams(context, it) } ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .apply {
                    // The margins are raw pixels, so their visible size changes with screen
                    // density.
                    setMargins(10, 10, 10, 10)
                }
    }

    /**
     * availableSpace is forwarded only in SELECTION_DATA mode; the recap modes get initTable's
     * default of 0.
     */
    fun initWithCategories(type: CategoriesTableType, categories: MutableList<AppCategory>, availableSpace : Long? = 0, btnvalidate : Button? = null) {
        this.layoutManager = LinearLayoutManager(context)

        when(type) {
            CategoriesTableType.SELECTION_DATA -> {
                // initTable has just assigned an AdapterCategory, so the cast on the next line
                // always holds; every row then starts out selected.
                initTable(categories, HeaderRowType.HEADER_SELECTION, CategoryRowType.CATEGORY_ROW_SELECTION, availableSpace, btnvalidate)
                (adapter as AdapterCategory).selectAllAtLaunch(true)
            }
            CategoriesTableType.RECAP_EMITTER -> {
                initTable(categories, HeaderRowType.HEADER_RESUME_EMITTER, CategoryRowType.CATEGORY_ROW_RESUME_EMITTER)
            }
            CategoriesTableType.RECAP_RECEIVER -> {
                initTable(categories, HeaderRowType.HEADER_RESUME_RECEIVER, CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER)
            }
        }

        // Reset so that repeated calls don't add up totals from earlier category lists.
        maxTimeValue = 0.0
        categories.forEach { maxTimeValue += it.estimatedDuration }
    }

    private fun initTable(candidateCategories: MutableList<AppCategory>,
                          headerRowType: HeaderRowType,
                          categoryRowType: CategoryRowType,
                          availableSpace : Long? = 0,
                          btnvalidate : Button? = null) {
        // The caller's list is left in its original order. The copy is sorted by ascending sort id
        // of the category type, and entries with equal ids keep their input order.
        val sortedCandidateCategories = candidateCategories.toMutableList().sortedBy { it.categoryType.getSortId() }.toMutableList()

        var recapDataList = mutableListOf<RowParent>()
        // Add header to the recycler view
        recapDataList.add(HeaderRow(context, headerRowType))
        // Add content categories to the recycler view
        sortedCandidateCategories.filter { it.isContentCategory() }.withIndex().forEach { category ->
            LogUtils().d("Add content category ${category.value.categoryType} to the table => ${category.value.count}")
            // A section header is added only before the first row of its group, so an empty group
            // gets no header; for example, [media A, content B, content C] gives title, content
            // header, B, C, media header, A.
            if (category.index == 0) {
                recapDataList.add(CategoryHeaderRow(context,CategoryHeaderRowType.CATEGORY_HEADER_CONTENT))
            }
            recapDataList.add(CategoryRow(categoryRowType,category.value))
        }
        // Add medias to the recycler view
        sortedCandidateCategories.filter { it.isMediaCategory() }.withIndex().forEach { category ->
            LogUtils().d("Add media category ${category.value.categoryType} to the table => ${category.value.count}")
            if (category.index == 0) {
                recapDataList.add(CategoryHeaderRow(context,CategoryHeaderRowType.CATEGORY_HEADER_MEDIAS))
            }
            recapDataList.add(CategoryRow(categoryRowType,category.value))
        }
        // Filter on visible rows
        recapDataList = recapDataList.filter { it.visible }.toTypedArray().toMutableList()

        // Visibility was filtered after the section headers were inserted, so a section header
        // stays or goes by its own visible value, not by whether any of its rows remain.
        this.adapter = AdapterCategory(context, recapDataList.toTypedArray(), selectioncategoryListener,availableSpace)
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface SelectionCategoryEvent {
        fun onSelectionChangeEstimatedTime(time: Double) {}
        fun onSelectionChangeValidationEnable(isEnabled: Boolean) { }
        fun onSelectionImpossible(spaceLeft : Double) {}
        fun onComputingData() {}
        fun onComputingDataEnd() {}
    }

    /**
     * Each mode picks the title header type and the category row type; only SELECTION_DATA also
     * preselects every row and passes the available space.
     */
    enum class CategoriesTableType {
        SELECTION_DATA, RECAP_EMITTER, RECAP_RECEIVER
    }
}
