/*
 * Reacts to a change of the default SMS app. Only when this app has become the default does it run
 * the state's MMS restoration check, on a background task; otherwise it just logs the flag.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.SMSAppUtils

import org.jetbrains.anko.doAsync

/**
 * MMS App change event
 */
internal class OnFileDownloadedMmsListener(private val state: InProgressTransferState) : SMSAppUtils.SMSAppUtilsEvent {

    override fun onSMSAppChangeEvent(isP2PDefaultApp: Boolean) {

        LogUtils().d("Is P2P default app $isP2PDefaultApp !")

        if (isP2PDefaultApp) {

            // Launch MMS restoration asynchronously
            doAsync {

                state.checkAndLaunchMMSRestoration()
            }
        }
    }
}
