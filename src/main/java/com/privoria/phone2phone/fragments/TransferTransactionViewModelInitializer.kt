/*
 * Singleton function object that makes a TransferTransactionViewModel through NewInstanceFactory,
 * which calls the no-argument constructor, so each invocation returns a new instance.
 */
package com.privoria.phone2phone.fragments

import androidx.lifecycle.ViewModelProvider
import com.privoria.phone2phone.viewmodel.TransferTransactionViewModel

internal object TransferTransactionViewModelInitializer : () -> TransferTransactionViewModel {
    override fun invoke(): TransferTransactionViewModel =
        ViewModelProvider.NewInstanceFactory().create(TransferTransactionViewModel::class.java)
}
