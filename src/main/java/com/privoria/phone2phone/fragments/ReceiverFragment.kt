/*
 * Shows the receiving side of a phone-to-phone transfer and links it to the shared transaction
 * held by TransactionManager. On first creation it starts a transaction and registers this
 * fragment as that transaction's target-action callback. It then copies any access token from the
 * arguments, runs the current state's action with the hosting activity and saves the result. Later
 * the transaction drives the QR reader view (set up, start, stop, swap the listener) through this
 * fragment, and asks it to fill the categories table and run the progress shimmer on the UI
 * thread.
 */
package com.privoria.phone2phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.privoria.phone2phone.R
import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.databinding.LayoutFragmentReceiverBinding
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.viewmodel.IHMTargetActions
import com.dlazaro66.qrcodereaderview.QRCodeReaderView

/**
 * Receiver Fragment
 */
class ReceiverFragment : TransferFragment(), IHMTargetActions {

    /**
     * Receiver-specific view of the inherited binding, so generated children such as
     * layoutDataTable can be reached; it is only set in onCreateView.
     */
    private lateinit var castBinding: LayoutFragmentReceiverBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Stored in the inherited binding so parent code and this class use the same inflated
        // layout.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_fragment_receiver,
            container,
            false
        )
        castBinding = binding as LayoutFragmentReceiverBinding
        castBinding.lifecycleOwner = viewLifecycleOwner
        castBinding.viewmodel = viewModel
        castBinding.handler = eventHandler

        return castBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragment()
        TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_ACCUEIL_CHOIX)

        // On recreation with saved state, the transaction is not started again and the state
        // action is not rerun.
        if (savedInstanceState == null) {
            super.instantiateTransaction()

            activity?.let {
                // Set before doAction runs, so the callback is in place when the state acts.
                TransactionManager.transaction.ihmTargetActions = this
                arguments?.let {
                    // The token is optional; if it is absent, idAccess keeps its existing value.
                    it.getString("access_token")?.let {
                        TransactionManager.transaction.idAccess = it
                    }
                }
                // Here `it` is the hosting activity; the inner lambdas' `it` does not reach this
                // line.
                TransactionManager.transaction.state.doAction(TransactionManager.transaction, it)
                // Stores the transaction as changed by the state action.
                TransactionManager.updateExistingTransaction(TransactionManager.transaction)
            }
        }
    }

    override fun configDecoderView(qrCodeReadListener: QRCodeReaderView.OnQRCodeReadListener) {
        // Autofocus interval in milliseconds.
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView).setAutofocusInterval(2000L)
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView)
            .setOnQRCodeReadListener(qrCodeReadListener)
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView).setBackCamera()
        super.displayQRCodeView()
        // The camera starts only after the listener is attached and the view is displayed.
        startDecoderView()
    }

    override fun startDecoderView() {
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView).startCamera()
    }

    override fun removeDecoderView() {
        if (view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView) != null) {
            view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView).stopCamera()
            view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView)
                .surfaceDestroyed(view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView).holder)
        }
        // The QR view is hidden whether or not the camera was stopped.
        super.hideQRCodeView()
    }

    override fun addListener(qrCodeReadListener: QRCodeReaderView.OnQRCodeReadListener) {
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView)
            .setOnQRCodeReadListener(qrCodeReadListener)
    }

    /**
     * With a null listener, decoded codes no longer reach any handler, but the camera keeps
     * running.
     */
    override fun removeListener() {
        view!!.findViewById<QRCodeReaderView>(R.id.qrDecoderView)
            .setOnQRCodeReadListener(null)
    }

    override fun displayDataTableImpl(
        type: CategoriesTable.CategoriesTableType,
        transaction: TransferTransaction
    ) {
        LogUtils().d("Displaying data table for ${transaction.categories.size} categories")
        // Callers may run off the UI thread, so the view updates are posted to it.
        this.doActionOnUIThread {
            castBinding.layoutDataTable.categoriesTableLayout.initWithCategories(
                type,
                transaction.categories,
                transaction.targetIdentity?.availableSpace
            )
            // Tells the view model to show categories only after the table has been filled.
            this.viewModel.displayCategories()
        }
    }

    override fun launchShimmer() {
        this.doActionOnUIThread {
            // The shimmer runs over the progress text of the transfer layout.
            shimmer.start(castBinding.layoutTransferProgress.textProgress)
        }
    }

    companion object {
        fun newInstance() = ReceiverFragment()
    }
}
