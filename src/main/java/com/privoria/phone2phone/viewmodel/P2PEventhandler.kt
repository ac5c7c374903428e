/*
 * Receives button clicks and hands each one to the current state of TransactionManager's shared
 * transaction. A click is passed on only when that state is the type that handles the button;
 * otherwise it is just logged. The valid button goes to a setting-up state and the quit button to
 * a completed state.
 */
package com.privoria.phone2phone.viewmodel

import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.tr_transfer.CompletedTransferState
import com.privoria.phone2phone.model.transactions.tr_transfer.SettingUpTransferState
import com.privoria.phone2phone.utils.LogUtils

//This class manage button events and forwards them to the current transaction state
class P2PEventhandler() {

    fun onButtonValidClick() {
        LogUtils().i("")
        val transaction = TransactionManager.transaction
        if (transaction.state is SettingUpTransferState)
            (transaction.state as SettingUpTransferState).onButtonValidClick()
    }

    fun onButtonRetryClick() {
        LogUtils().i("")
    }

    fun onButtonQuitClick() {
        LogUtils().i("")
        val transaction = TransactionManager.transaction
        if (transaction.state is CompletedTransferState)
            (transaction.state as CompletedTransferState).onButtonQuitClick()
    }

}
