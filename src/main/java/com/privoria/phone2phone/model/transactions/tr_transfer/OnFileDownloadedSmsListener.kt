/*
 * Built for one downloaded SMS file and its category. When this app reports becoming the default
 * SMS app, it restores that category on a background task; otherwise it only logs the flag.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.SMSAppUtils
import com.privoria.sdk.backuprestore.CategoryType

import org.jetbrains.anko.doAsync

/**
 * SMS App change event
 */
internal class OnFileDownloadedSmsListener(
        private val state: InProgressTransferState,
        private val fileFactory: FileFactory,
        private val categoryType: CategoryType) : SMSAppUtils.SMSAppUtilsEvent {

    override fun onSMSAppChangeEvent(isP2PDefaultApp: Boolean) {

        LogUtils().d("Is P2P default app $isP2PDefaultApp !")

        if (isP2PDefaultApp) {

            // Restore SMS asynchronously
            doAsync {

                // Rewrite SMS file when the source is a Windows Phone
                if (state.currentTransferTransaction.isWindowsPhoneAsSource) {
                    // The rewrite runs first in the same background task, so the restore call
                    // below starts only after it returns.
                    state.rewriteSMSFileForWindowsPhone(fileFactory)
                }

                // Apply restore SMS
                state.doCheckAndCallRestoreCategory(categoryType)
            }

        }
    }
}
