/*
 * Drives the category table, a RecyclerView over a fixed array of rows whose type value picks both
 * the layout and the holder that binds it. Selection state lives in the row objects, not the
 * views. Click handlers change a row's isChecked, disableLook or alreadyChecked, then call
 * notifyDataSetChanged so every holder redraws from its row. Each change is summed through
 * getSelectedCategories and pushed to the optional listener as the total estimated duration and
 * whether validation is allowed. When availableSpace is not null, sizes are checked against it
 * before a row or the master checkbox may be checked, and a refusal goes to onSelectionImpossible.
 */
package com.privoria.phone2phone.customelements.views.recyclerCategory

import android.app.Activity
import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privoria.phone2phone.R
import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.customelements.views.CategoryCheckBox
import com.privoria.phone2phone.customelements.views.FilterListAdapter
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryHeaderRow
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryHeaderRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryRow
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.CategoryRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.HeaderRowType
import com.privoria.phone2phone.customelements.views.recyclerCategory.rowViews.RowParent
import com.privoria.phone2phone.filters.FilterParent
import com.privoria.phone2phone.flavorclasses.customelements.CategoryResumeViewHolder
import com.privoria.phone2phone.flavorclasses.customelements.HeaderRow
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.manager.CategoriesManager

/**
 * Looks up a plurals resource named after the category's converted type and picks the form for
 * nbToRestore. If the resource is missing or the lookup throws for any reason, the message is
 * logged and the category type's toString is returned instead, so the call never throws.
 */
fun AppCategory.getInternationalizeNameWithNumber(context: Context, nbToRestore: Int): String {
    return try {
        context.resources.getQuantityString(context.resources.getIdentifier(CategoriesManager.convertSDKTypeToStringType(this.categoryType), "plurals", context.packageName), nbToRestore)
    } catch (e: Exception) {
        e.message?.apply {
            LogUtils().d(this)
        }
        categoryType.toString()
    }
}

/**
 * A null availableSpace turns off every space check, while the default 0 lets through only
 * selections whose sizes sum to zero. The listener may be null; state still changes but nothing is
 * reported.
 */
class AdapterCategory(val context : Context, private val rows: Array<RowParent>, val selectioncategoryListener: CategoriesTable.SelectionCategoryEvent?, val availableSpace: Long? = 0) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Headers and rows of the emitter and receiver variants share a layout and holder. A type
     * value not listed falls back to the selection row layout, but onBindViewHolder has no branch
     * for it, so such a holder is left unbound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HeaderRowType.HEADER_SELECTION.value -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.header_selection, parent, false)
                HeaderSelectionViewHolder(view)
            }
            HeaderRowType.HEADER_RESUME_EMITTER.value, HeaderRowType.HEADER_RESUME_RECEIVER.value-> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_resume, parent, false)
                HeaderResumeViewHolder(view)
            }
            CategoryHeaderRowType.CATEGORY_HEADER_MEDIAS.value,CategoryHeaderRowType.CATEGORY_HEADER_CONTENT.value ->
            {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.header_category, parent, false)
                CategoryHeaderViewHolder(view)
            }
            CategoryRowType.CATEGORY_ROW_SELECTION.value -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_selection_category, parent, false)
                CategorySelectionViewHolder(view)
            }
            CategoryRowType.CATEGORY_ROW_RESUME_EMITTER.value, CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER.value -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_resume_category, parent, false)
                CategoryResumeViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_selection_category, parent, false)
                CategorySelectionViewHolder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the same type values as onCreateViewHolder, so each cast below matches the
        // holder created for that type and the row class stored at that position.
        when (getItemViewType(position)) {
            HeaderRowType.HEADER_SELECTION.value -> {
                val holderHeader = holder as HeaderSelectionViewHolder
                val categoryHeader = rows[position] as HeaderRow
                holderHeader.display(categoryHeader)

            }
            HeaderRowType.HEADER_RESUME_EMITTER.value, HeaderRowType.HEADER_RESUME_RECEIVER.value -> {
                val holderHeader = holder as HeaderResumeViewHolder
                val resumeHeader = rows[position] as HeaderRow
                holderHeader.display(resumeHeader)
            }
            CategoryHeaderRowType.CATEGORY_HEADER_MEDIAS.value, CategoryHeaderRowType.CATEGORY_HEADER_CONTENT.value -> {
                val holderHeader = holder as CategoryHeaderViewHolder
                val categoryHeader = rows[position] as CategoryHeaderRow
                holderHeader.display(categoryHeader)
            }
            CategoryRowType.CATEGORY_ROW_SELECTION.value -> {
                val holderItem = holder as CategorySelectionViewHolder
                holderItem.display(context, rows[position] as CategoryRow)
            }
            CategoryRowType.CATEGORY_ROW_RESUME_EMITTER.value, CategoryRowType.CATEGORY_ROW_RESUME_RECEIVER.value-> {
                val holderItem = holder as CategoryResumeViewHolder
                holderItem.display(rows[position] as CategoryRow)
            }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * Each row supplies its own type value, which RecyclerView passes to onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return rows[position].type
    }

    /**
     * A category counts as selected only when its row is checked, holds at least one element and
     * is not greyed out. Each linked category of a selected one is then taken by type from the
     * transaction's category list and appended. Linked types absent from the transaction are
     * skipped.
     */
    fun getSelectedCategories(): List<AppCategory> {
        val selectedCategories: MutableList<AppCategory> = rows.filter { it is CategoryRow }
            .filter {
                (it as CategoryRow).isChecked &&
                        it.category.getCount() != 0 &&
                        !it.disableLook
            }
            .map { (it as CategoryRow).category }
            .toMutableList()
        // The filter builds a separate list, so appending to selectedCategories inside this loop
        // does not disturb the iteration.
        selectedCategories.filter { it.linkedCategories.size >0 }.forEach {
            it.linkedCategories.forEach { linkedCategory ->
                val categoryToAdd = TransactionManager.transaction.categories.firstOrNull{category -> category.categoryType == linkedCategory.categoryType }
                categoryToAdd?.let {
                    selectedCategories.add(categoryToAdd)
                }
            }
        }
        return selectedCategories
    }

    /**
     * Copies the checkbox state into the row first, because the master update and both sums below
     * read rows, not views.
     */
    private fun manageCheckboxSelection(categoryRow: CategoryRow, checkbox:CategoryCheckBox){
        (categoryRow).isChecked = checkbox.isChecked
        checkIfAllCheckboxesIsChecked()
        // Both values come from a fresh getSelectedCategories call, so linked categories count
        // toward the duration.
        selectioncategoryListener?.onSelectionChangeEstimatedTime(getSelectedCategories().map{ it.estimatedDuration}.sum())
        selectioncategoryListener?.onSelectionChangeValidationEnable(getSelectedCategories().isNotEmpty())
    }

    /**
     * The first click on a greyed row only restores it. Setting alreadyChecked stops display from
     * greying the row again, and returning false tells the caller not to toggle. A second click
     * then selects the row normally.
     */
    private fun checkRowCouldBeSelected(categoryRow: CategoryRow) :Boolean{
        if(categoryRow.disableLook) {
            categoryRow.disableLook = false
            categoryRow.alreadyChecked = true
            notifyDataSetChanged()
            return false
        }
        return true
    }

    /**
     * The master is on when every selection row is either checked or greyed. Rows of other types
     * are ignored, and with no selection rows all() returns true.
     */
    private fun checkIfAllCheckboxesIsChecked() {
        val allIsChecked = rows.filter { it is CategoryRow }.all {
            (it as? CategoryRow)?.type != CategoryRowType.CATEGORY_ROW_SELECTION.value ||
                    (it as CategoryRow).disableLook ||
                    it.isChecked
        }
        selectCheckboxMaster(allIsChecked)
        notifyDataSetChanged()
    }

    inner class HeaderSelectionViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val firstLabel: TextView = itemView.findViewById(R.id.firstLabel)

        private val secondLabel: TextView = itemView.findViewById(R.id.secondLabel)

        /**
         * Typed nullable, so the bind below skips it when the inflated layout has no view with
         * this id.
         */
        private val thirdLabel: TextView? = itemView.findViewById(R.id.thirdLabel)

        private val checkboxMaster: CategoryCheckBox =
            itemView.findViewById(R.id.checkboxMaster)


        /**
         * Listeners are set again on every bind, so they act on the header row now shown.
         */
        fun display(headerRow: HeaderRow) {
            firstLabel.text = headerRow.firstLabel
            secondLabel.text = headerRow.secondLabel
            thirdLabel?.text = headerRow.thirdLabel

            checkboxMaster.setOnClickListener {
                TagHelper.addingLogEvent("checkbox_master")
                doActionOnClick(false, headerRow)
            }

            // A tap on the label does not flip the checkbox, so true asks doActionOnClick to flip
            // it. The checkbox's own click has already flipped it, hence false above.
            firstLabel.setOnClickListener{
                doActionOnClick(true, headerRow)
            }

            //check the checkbox if it's inside
            checkboxMaster.isChecked = headerRow.isChecked
        }

        /**
         * overrideInitialComportement is true only for a label tap.
         */
        internal fun doActionOnClick(overrideInitialComportement: Boolean, headerRow: HeaderRow)
        {
            //if it's on the header we need to override the default behavior
            if(overrideInitialComportement)
                checkboxMaster.isChecked = !checkboxMaster.isChecked

            //manage space
            if(checkboxMaster.isChecked && availableSpace != null)
            {
                // Sums the size of every category in the transaction, greyed or not. For example,
                // sizes 600 and 500 against 1000 free give 1100 > 1000, so the master is unchecked
                // and the whole free space is reported.
                val selectedSize = TransactionManager.transaction.categories.map { it.size.toDouble() }.sum()
                if(selectedSize > availableSpace) {
                    LogUtils().d("CheckBox MAster can't be selected, not enough space on target device")
                    selectioncategoryListener?.onSelectionImpossible(availableSpace.toDouble())
                    checkboxMaster.isChecked = false
                }
            }

            //now select all the checkbox
            selectAllCheckbox(checkboxMaster.isChecked)
            // The header row keeps the final state so the next bind shows it on the master
            // checkbox.
            headerRow.isChecked = checkboxMaster.isChecked

            notifyDataSetChanged()

            // Each callback calls getSelectedCategories again, so both reflect the rows just
            // changed by selectAllCheckbox.
            selectioncategoryListener?.onSelectionChangeEstimatedTime(getSelectedCategories().map{ it.estimatedDuration}.sum())
            selectioncategoryListener?.onSelectionChangeValidationEnable(getSelectedCategories().isNotEmpty())
        }
    }

    open inner class CategorySelectionViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val parent: LinearLayout = itemView.findViewById(R.id.parentRowCategory)
        internal val checkBox: CategoryCheckBox = itemView.findViewById(R.id.checkboxCategory)
        private val txtNameCategory: TextView = itemView.findViewById(R.id.txtNameCategory)
        private val txtDescriptionFilter: TextView = itemView.findViewById(R.id.txtDescriptionFilter)
        private val txtEstimatedTime: TextView = itemView.findViewById(R.id.txtEstimatedTime)
        private val imgFilter: ImageView = itemView.findViewById(R.id.imgFilter)
        private val txtBytes: TextView = itemView.findViewById(R.id.txtBytes)
        /**
         * Kept on the holder so the filter listener can dismiss the dialog the choice came from.
         * It is replaced each time the filter image is tapped.
         */
        internal var filterDialog: AlertDialog? = null

        /**
         * Sets the texts, then all click listeners, then the enabled or greyed look. Listeners are
         * replaced on each bind, so their closures always hold the row this holder now shows.
         */
        fun display(context: Context, categoryRow: CategoryRow) {

            val category = categoryRow.category

            // Shows the count followed by the plural name chosen for that count.
            txtNameCategory.text = String.format("%d %s",category.count,category.getInternationalizeNameWithNumber(context, category.count))
            txtEstimatedTime.text = GlobalUtils.getManReadableTime(category.getEstimatedDuration(), context)
            txtDescriptionFilter.text = category.filter?.getDescription()
            if(category.size != 0L)
                // formatShortFileSize gives a short text with its unit, for example '(1.5 MB) '; a
                // size of 0 shows nothing.
                txtBytes.text = String.format("(%s) ",Formatter.formatShortFileSize(context, category.size))
            else
                txtBytes.text=""

            parent.setOnClickListener {
                TagHelper.addingLogEvent(categoryRow.category.categoryType.toString().lowercase())

                // A greyed row is only restored by this click, not selected.
                if(!checkRowCouldBeSelected(categoryRow))
                    return@setOnClickListener


                //Over space ?
                if(!checkBox.isChecked && availableSpace != null) {
                    // Runs only when the row is about to become checked. The row is still
                    // unchecked, so selectedSize excludes it. With 1000 free, 700 selected and a
                    // category of 400, 1100 > 1000 is refused and 300 is reported as left.
                    val selectedSize = getSelectedCategories().map { it.size.toDouble() }.sum()
                    if (category.size.toDouble() + selectedSize > availableSpace) {
                        LogUtils().d("Category can't be selected, not enough space on target device")
                        selectioncategoryListener?.onSelectionImpossible(availableSpace.toDouble() - selectedSize)
                        return@setOnClickListener
                    }
                }

                // A tap on the row body does not reach the checkbox, so the new state is set here
                // before being copied to the row.
                checkBox.isChecked = !checkBox.isChecked
                manageCheckboxSelection(categoryRow, checkBox)

            }

            // When this runs, the checkbox has already flipped, so isChecked below is the state
            // being requested.
            checkBox.setOnClickListener {

                // If the row was greyed, the flip just made is undone by the redraw that
                // checkRowCouldBeSelected triggers, because display sets the checkbox from the
                // row.
                if(!checkRowCouldBeSelected(categoryRow))
                    return@setOnClickListener

                //Over space ?
                if(checkBox.isChecked && availableSpace != null) {
                    // Same sum as for the row click. On refusal the checkbox is turned back off,
                    // because it had already flipped on.
                    val selectedSize = getSelectedCategories().map { it.size.toDouble() }.sum()
                    if (category.size.toDouble() + selectedSize > availableSpace) {
                        LogUtils().d("Category can't be selected, not enough space on target device")
                        selectioncategoryListener?.onSelectionImpossible(availableSpace.toDouble() - selectedSize)
                        checkBox.isChecked = false
                        return@setOnClickListener
                    }
                }

                manageCheckboxSelection(categoryRow,checkBox)

            }



            imgFilter.setOnClickListener {
                // Reacts only for categories with a type and with either no filter or enabled
                // filters. A missing filter passes this test, but the dialog is then not built.
                if(category.getCategoryType() != null && (category.filter == null || category.filter?.isFiltersEnabled == true)) {
                    //if the row was disabled by a previous transfer, we enable it again
                    if (categoryRow.disableLook) {
                        categoryRow.disableLook = false
                        notifyDataSetChanged()
                        return@setOnClickListener
                    }

                    val filter = category.filter
                    filter?.let{filterParent ->
                        val filterList = filterParent.arrayOfAvailableFilters
                        // Opens a list of the filter's available choices with the current one
                        // checked.
                        val filterListAdapter = FilterListAdapter(
                            context,
                            category,
                            filterList,
                            filterParent.filter,
                            object : FilterListAdapter.OnCustomDialogListClick {
                                override fun onClick(filter: FilterParent.IFILTERS) {
                                    // Posts to the Activity's UI thread; context must be an
                                    // Activity here or the cast throws.
                                    fun runOnUiThread(runnable: Runnable) {
                                        (context as Activity).runOnUiThread(runnable)
                                    }

                                    if(filterParent.filter != filter)
                                        filterParent.filter = filter

                                    // Closes the dialog and signals that new figures are being
                                    // computed before the query runs.
                                    runOnUiThread(object : Runnable {
                                        override fun run() {
                                            if (filterDialog != null)
                                                filterDialog?.dismiss()
                                            selectioncategoryListener?.onComputingData()
                                        }
                                    })

                                    // The chosen filter is registered for this type and for each
                                    // linked type, which all get the same filter. All these types
                                    // are then queried together.
                                    val backupController = TransactionManager.transaction.backupController
                                    backupController?.addingFilter(category.getCategoryType(),filterParent)

                                    //Recalculate estimated duration && size
                                    val categoriesToQuery = mutableListOf(category.getCategoryType())
                                    if(category.linkedCategories.size > 0)
                                        category.linkedCategories.forEach { linkedCategory ->
                                            linkedCategory.filter?.filter = filter // Setting the same filter for linked category
                                            if(linkedCategory.filter != null)
                                                backupController?.addingFilter(linkedCategory.getCategoryType(),linkedCategory.filter!!)
                                            categoriesToQuery.add(linkedCategory.getCategoryType())
                                        }

                                    backupController?.let{

                                        // When the query returns null, nothing below runs and
                                        // onComputingDataEnd is not called.
                                        val listCategories = it.queryCategories(categoriesToQuery)
                                        listCategories?.let{ categories ->
                                            selectioncategoryListener?.onComputingDataEnd()
                                            //if there are linkedCategories, we must regroup them
                                            if(category.linkedCategories.size > 0)
                                            {
                                                // The SDK entry of the main type becomes the total;
                                                // without it onClick returns and nothing is copied.
                                                // Each linked entry's count and size are added to
                                                // it, and the transaction's category of that linked
                                                // type is updated from its own entry. Example: main
                                                // 10 items of size 200 plus linked 5 of size 100
                                                // give 15 and 300.
                                                val firstCategory = categories.firstOrNull{ sdkCategory -> sdkCategory.categoryType == category.categoryType } ?: return
                                                category.linkedCategories.forEach { linkedCategory ->
                                                    val sdkCat = categories.firstOrNull{ sdkCatToAdd -> linkedCategory.categoryType == sdkCatToAdd.categoryType }
                                                    sdkCat?.let{_sdkCat ->
                                                        firstCategory.count = firstCategory.count + _sdkCat.count
                                                        firstCategory.size = firstCategory.size + _sdkCat.size
                                                        val appCategoryToChange = TransactionManager.transaction.categories.firstOrNull { sdkAppCategoryToChange ->  sdkAppCategoryToChange.getCategoryType() == _sdkCat.categoryType }
                                                        appCategoryToChange?.copyValuesChangedByFilter(_sdkCat)
                                                    }
                                                }
                                                // The merged totals are copied into this category,
                                                // which the row shows.
                                                category.copyValuesChangedByFilter(firstCategory)
                                            }
                                            else
                                            {
                                                //Copy information from SDK to AppCategory
                                                category.copyValuesChangedByFilter(categories[0])
                                            }
                                            //Finally save in filter category state.
                                            filterParent.filter = filter

                                            // Set before the space test, so it stays true even
                                            // when the test refuses.
                                            category.selection = true

                                            if(availableSpace != null) {
                                                // This category is left out of the selected total
                                                // because it may already be among them, and only its
                                                // new size is added. On refusal the checkbox stays
                                                // off and the row state is not changed.
                                                val selectedSize = getSelectedCategories().filter{ catFilter -> catFilter.getCategoryType() != category.getCategoryType()  }.map { catMap -> catMap.size.toDouble() }.sum()
                                                if (category.size.toDouble() + selectedSize > availableSpace) {
                                                    LogUtils().d("Category can't be selected, not enough space on target device")
                                                    selectioncategoryListener?.onSelectionImpossible(availableSpace.toDouble() - selectedSize)
                                                    checkBox.isChecked = false
                                                    return
                                                }
                                            }
                                            // The checkbox is set before manageCheckboxSelection
                                            // because that method copies its state into the row.
                                            checkBox.isChecked = true

                                            manageCheckboxSelection(categoryRow, checkBox)
                                            categoryRow.isChecked = true
                                            categoryRow.category = category

                                            notifyDataSetChanged()
                                        }
                                    }
                                }
                            })

                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(context.getString(R.string.label_filter_choice))
                        builder.setAdapter(filterListAdapter, null)
                        filterDialog = builder.create()
                        filterDialog?.show()
                    }
                }
            }

            //initConditions
            //a category with a previous transfer starts disabled until the user clicks it
            if(category.lastTransferDate != null && !categoryRow.alreadyChecked)
            {
                // Greying applies only while alreadyChecked is false, so a row restored by a click
                // stays enabled on later binds.
                categoryRow.disableLook = true
            }
            //Initial Check : look & style
            if(!categoryRow.disableLook)
            {
                checkBox.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.cb_enable_custom))
                txtNameCategory.setTextColor(ContextCompat.getColor(context, R.color.table_tv_color))
                txtEstimatedTime.setTextColor(ContextCompat.getColor(context, R.color.table_tv_color))
                txtDescriptionFilter.setTextColor(ContextCompat.getColor(context, R.color.table_desc_tv_color))
                txtBytes.setTextColor(ContextCompat.getColor(context, R.color.table_bytes_tv_color))
                // The filter icon is dimmed to 0.2 when the category has no filter or its filters
                // are off.
                if(category.filter?.isFiltersEnabled == true)
                    imgFilter.alpha = 1.0f
                else
                    imgFilter.alpha = 0.2f
            }
            else
            {
                checkBox.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.cb_disable_custom))
                txtNameCategory.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
                txtEstimatedTime.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
                txtDescriptionFilter.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
                txtBytes.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
                imgFilter.alpha = 0.2f
                // A greyed row shows the last-transfer label with the date instead of the filter
                // description.
                txtDescriptionFilter.text = context.getString(R.string.label_last_transfer_list,category.lastTransferDate)
            }

            // Recycled holders keep the previous row's checkbox state, so it is set from this row
            // on every bind. A greyed row always shows unchecked, even if its row is marked
            // checked.
            checkBox.isChecked = categoryRow.isChecked && !categoryRow.disableLook//Important !

            // Every bind reports the current total estimated duration.
            val selectionCat = getSelectedCategories()
            val estimatedDuration: Double = selectionCat.map{ x -> x.estimatedDuration}.sum()
            selectioncategoryListener?.onSelectionChangeEstimatedTime(estimatedDuration)
        }
    }

    inner class HeaderResumeViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val firstLabel: TextView = itemView.findViewById(R.id.firstLabel)

        private val secondLabel: TextView = itemView.findViewById(R.id.secondLabel)

        private val thirdLabel: TextView = itemView.findViewById(R.id.thirdLabel)

        fun display(headerRow: HeaderRow) {
            firstLabel.text = headerRow.firstLabel
            secondLabel.text = headerRow.secondLabel
            thirdLabel.text = headerRow.thirdLabel
        }
    }

    inner class CategoryHeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtNameHeader: TextView = itemView.findViewById(R.id.txtNameHeader)
        private val imgHeader : ImageView = itemView.findViewById(R.id.imageHeader)

        fun display(categoryHeaderRow: CategoryHeaderRow) {
            txtNameHeader.text = categoryHeaderRow.name
            imgHeader.setImageDrawable(categoryHeaderRow.drawableIcon)

        }
    }

    /**
     * Every header row takes the state, and notifyDataSetChanged redraws the master checkbox from
     * it.
     */
    private fun selectCheckboxMaster(allIsChecked: Boolean) {
        rows.forEach { row ->
            if (row is HeaderRow) {
                row.isChecked = allIsChecked
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Greyed rows and rows of other types keep their state. Only the duration is reported here;
     * callers that need the validation state send it themselves.
     */
    fun selectAllCheckbox(selectAll: Boolean) {
        rows.forEach { row ->
            if (row is CategoryRow && !row.disableLook) {
                if(row.type == CategoryRowType.CATEGORY_ROW_SELECTION.value) {
                    row.isChecked = selectAll
                }
            }
        }

        selectioncategoryListener?.onSelectionChangeEstimatedTime(getSelectedCategories().map{ x -> x.estimatedDuration}.sum())
        notifyDataSetChanged()
    }

    /**
     * Uses the same whole-transaction size test as the master checkbox. On refusal the first
     * header is unchecked and all enabled rows are cleared, and the method returns before the
     * validation callback is sent.
     */
    fun selectAllAtLaunch(selectAll: Boolean){

        if(selectAll && availableSpace != null)
            {
                val selectedSize = TransactionManager.transaction.categories.map { it.size.toDouble() }.sum()
                if(selectedSize > availableSpace) {
                    LogUtils().d("CheckBox MAster can't be selected, not enough space on target device")
                    rows.filterIsInstance<HeaderRow>().firstOrNull()?.isChecked = false
                    selectAllCheckbox(false)
                    return
                }
            }

        selectAllCheckbox(selectAll)
        // Only the first header row is updated, unlike selectCheckboxMaster, which sets all of
        // them.
        rows.filterIsInstance<HeaderRow>().firstOrNull()?.isChecked = selectAll
        notifyDataSetChanged()
        selectioncategoryListener?.onSelectionChangeEstimatedTime(getSelectedCategories().map{ x -> x.estimatedDuration}.sum())

        selectioncategoryListener?.onSelectionChangeValidationEnable(getSelectedCategories().isNotEmpty())
    }

}
