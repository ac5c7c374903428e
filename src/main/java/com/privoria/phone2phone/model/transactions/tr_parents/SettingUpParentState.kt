package com.privoria.phone2phone.model.transactions.tr_parents

import android.content.Context
import com.privoria.phone2phone.model.transactions.TransferTransaction

/**
 * What every flavor's SettingUp state shares: the transaction it works on and the context it runs in.
 */
open class SettingUpParentState {
    /**
     * Both are lateinit. Reading either before it is set throws.
     */
    lateinit var currentTransferTransaction: TransferTransaction
    lateinit var context: Context
}
