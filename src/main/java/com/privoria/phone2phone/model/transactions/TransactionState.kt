/*
 * Defines one step of a transfer. TransactionManager checks canGoNextState, calls tearDown on the
 * current state, swaps in nextState and calls doAction on it, and calls doCancelAction when
 * canceling.
 */
package com.privoria.phone2phone.model.transactions

import android.content.Context

interface TransactionState {
    /**
     * intValue numbers the steps 1 to 4 in declaration order.
     */
    enum class TransactionStateType(val intValue: Int) {
        DEVICES_SETUP(1),
        SETTING_UP(2),
        IN_PROGRESS(3),
        COMPLETED_TRANSFER(4)
    }

    fun canReturnPreviousState(): Boolean

    fun canGoNextState(): Boolean

    fun previousState(): TransactionState

    fun nextState(): TransactionState

    fun doAction(transaction: TransferTransaction, context: Context)

    fun doCancelAction(transaction: TransferTransaction, context: Context,sendMessageToOtherDevice: Boolean)

    fun getStringValue(): String

    fun getStateType(): TransactionStateType

    fun tearDown(transaction: TransferTransaction)
}
