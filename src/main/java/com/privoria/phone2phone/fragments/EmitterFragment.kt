/*
 * Source-side transfer screen that inflates its data-bound layout, prepares a transaction on view
 * creation, registers itself as the transaction's source UI callback and runs the current state's
 * action. The state then calls back to show the QR code, fill the categories table or start the
 * progress shimmer. In the setting-up state it also turns table selection events into dialogs,
 * estimated time text and the validate button's enabled flag. Most view changes are queued through
 * doActionOnUIThread.
 */
package com.privoria.phone2phone.fragments

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.privoria.phone2phone.R
import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.customelements.views.recyclerCategory.AdapterCategory
import com.privoria.phone2phone.databinding.LayoutFragmentEmitterBinding
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.viewmodel.IHMSourceActions
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel

/**
 * EmitterFragment
 *
 * Fragment for Source Emitter
 *
 */
class EmitterFragment : TransferFragment(), IHMSourceActions {
    // region Variables
    private lateinit var castBinding: LayoutFragmentEmitterBinding
    //endregion
    companion object {
        fun newInstance(): EmitterFragment {
            return EmitterFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View  {
        // The binding is kept in the parent's field and also as the emitter's binding type, so the
        // layout must generate LayoutFragmentEmitterBinding or the cast fails.
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_fragment_emitter, container, false)
        castBinding=binding as LayoutFragmentEmitterBinding
        castBinding.lifecycleOwner=viewLifecycleOwner
        castBinding.viewmodel=viewModel
        castBinding.handler=eventHandler
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragment()
        // Analytics Start
        TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_ACCUEIL_CHOIX)
        // The transaction is prepared even without an activity; the steps after the check need
        // one.
        super.instantiateTransaction()
        // With an activity, the source callbacks are registered before doAction runs, and the
        // transaction is stored back afterwards.
        val currentActivity = activity
        if (currentActivity != null) {
            val args: Bundle? = arguments
            val accessToken = args?.getString("access_token")
            // A token in the arguments replaces idAccess; with the key absent or no arguments, the
            // existing value stays.
            if (accessToken != null) TransactionManager.transaction.idAccess = accessToken
            //Initialize action on IHM
            TransactionManager.transaction.ihmSourceActions = this
            //Do Start Action
            TransactionManager.transaction.state.doAction(TransactionManager.transaction, currentActivity)
            // Always update TransactionManager
            TransactionManager.updateExistingTransaction(TransactionManager.transaction)
        }
    }

    /**
     * The screen is tagged at once, while wrapping the bitmap and setting it on the binding are
     * queued for the UI thread.
     */
    override fun onQrCodeGenerated(bitmap: Bitmap) {
        TagHelper.setCurrentScreen(TagHelper.ItemID.SOURCE_QRCODE_AFFICHAGE)
        doActionOnUIThread {
            castBinding.setQrCodeImage(BitmapDrawable(resources, bitmap))
        }
    }

    override fun displayDataTableImpl(type: CategoriesTable.CategoriesTableType,
                                      transaction: TransferTransaction) {
        // Logs the count and state, then dismisses any open dialog directly, before the table
        // setup is queued.
        LogUtils().d("Displaying data table for " + transaction.categories.size + " categories state of tranaction is " + transaction.state.getStateType().name)

        //Hide Dialog Controle if Displaying
        hideDialog()
        doActionOnUIThread {
            // The footer's validate button is handed to the table; availableSpace is null when the
            // transaction has no target identity.
            castBinding.layoutDataTable.categoriesTableLayout.initWithCategories(
                type,
                transaction.categories,
                transaction.targetIdentity?.availableSpace,
                castBinding.footerButton.btnValidate
            )
            // Display categories
            viewModel.displayCategories()
        }
        // If setting up
        if(transaction.state.getStateType()== TransactionState.TransactionStateType.SETTING_UP){
            // Set only while setting up and outside the queued block, so it may be attached before
            // initWithCategories has run.
            castBinding.layoutDataTable.categoriesTableLayout.selectioncategoryListener = object : CategoriesTable.SelectionCategoryEvent{
                override fun onComputingDataEnd() {
                    hideDialog()
                }

                override fun onComputingData() {
                    displayDialog(DialogTypes.COMPUTES_DATA_SELECTION)
                }

                override fun onSelectionImpossible(spaceLeft: Double) {
                    displayDialog(DialogTypes.ERRORCAPACITY, spaceLeft)
                }

                override fun onSelectionChangeEstimatedTime(time: Double) {
                    LogUtils().d("Modify estimated time to $time")
                    doActionOnUIThread {
                        try{
                            // The numeric value is truncated, e.g. 125.7 becomes 125, while the
                            // label uses the full double through getManReadableTime.
                            viewModel.changeEstimatedTime(time.toInt(), String.format("%s %s",resources.getText(R.string.label_total_time), GlobalUtils.getManReadableTime(time,activity!!)))
                        }catch (e:Exception){
                            LogUtils().e("Error when changing estimated time")
                            LogUtils().e(e)
                            // On any failure the estimate falls back to zero, with the label built
                            // from 0.0.
                            viewModel.changeEstimatedTime(0, String.format("%s %s",resources.getText(R.string.label_total_time), GlobalUtils.getManReadableTime(0.0,activity!!)))
                        }
                    }
                }

                override fun onSelectionChangeValidationEnable(isEnabled: Boolean) {
                    doActionOnUIThread {
                        viewModel.enableValidateButton(isEnabled)
                    }
                }

            }
            // The initial estimate is the table's maxTimeValue truncated to an Int, shown together
            // with the validate footer.
            doActionOnUIThread {
                viewModel.displayEstimateTime(castBinding.layoutDataTable.categoriesTableLayout
                    .maxTimeValue.toInt())
                //Display Validation button
                viewModel.displayFooter(TransferTransactionViewModel.FooterButtonType.VALIDATE)
            }
        }
    }

    override fun onCategoriesSelected(): AdapterCategory {
        // Hands the table's current adapter to the caller as the selection; the cast throws if the
        // adapter is of another type.
        return  castBinding.layoutDataTable.categoriesTableLayout.adapter as AdapterCategory
    }


    override fun launchShimmer() {
        doActionOnUIThread {
            shimmer.start(castBinding.layoutTransferProgress.textProgress)
        }
    }

}
