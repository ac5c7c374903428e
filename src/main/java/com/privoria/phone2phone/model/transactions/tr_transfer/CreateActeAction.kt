/*
 * Calls the remote create-acte service from a background Anko task for an in-progress transfer,
 * sending the transaction converted with toDAO(true) and reacting through an
 * APIHelper.APIHelperEvent callback. Each of the three outcomes (refused, succeeded, failed) calls
 * countDown once on the state's enqueueAPICall, so code waiting on it resumes however the call
 * ends. On success with a non-null info, the token and the "CREATED" state are set on the
 * transaction in memory. They are then written to the database on a second background task, keyed
 * by the transaction's stored acte id.
 */
package com.privoria.phone2phone.model.transactions.tr_transfer

import android.content.Context

import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.utils.LogUtils

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

/**
 * Anko action used to call webservice (async)
 * Create acte call
 */
internal class CreateActeAction(private val state: InProgressTransferState, private val context: Context) : (AnkoAsyncContext<InProgressTransferState>) -> Unit {

    /**
     * Runs as the doAsync body; asyncContext is not read, and all work goes through the state and
     * context captured by the constructor.
     */
    override fun invoke(asyncContext: AnkoAsyncContext<InProgressTransferState>) {

        // Callapi create acte
        val api = APIHelper(context)
        api.createActe(state.currentTransferTransaction.toDAO(true),
                       object : APIHelper.APIHelperEvent {

                           override fun onCallNotAllowed() {
                               // Counted down even when the call is refused, so waiters on
                               // enqueueAPICall are not left blocked.
                               state.enqueueAPICall.countDown()
                           }

                           override fun onCallSucceed(info: String?) {

                               // Save token from API
                               if (info != null) {
                                   // The in-memory fields are set here at once; the database copy
                                   // is written later by the separate doAsync below.
                                   state.currentTransferTransaction.token = info
                                   state.currentTransferTransaction.webserviceState = "CREATED"

                                   // Update acte on database
                                   doAsync {
                                       val daoActeId = state.currentTransferTransaction.daoActeId

                                       // With no stored acte id nothing is persisted and only an
                                       // error is logged, while the in-memory token and state stay
                                       // set.
                                       if (daoActeId != null) {
                                           val acteId = daoActeId.toLong()

                                           // Save webservice state in database
                                           ActeTransferDAOHelper.updateWebserviceState(context,
                                                                                       "CREATED",
                                                                                       acteId)

                                           // Save token in database
                                           ActeTransferDAOHelper.updateWebserviceToken(context,
                                                                                       info,
                                                                                       acteId)
                                       }
                                       else {
                                           LogUtils().e("Acte Dao id is null, can't update acte on database")
                                       }
                                   }
                               }

                               // Reached on success with or without info; it runs once the
                               // database write is scheduled, not finished, so waiters may resume
                               // before the token is stored.
                               state.enqueueAPICall.countDown()
                           }

                           override fun onCallFailed() {
                               // A failed call also counts down, leaving the transaction's token
                               // and webservice state unchanged.
                               state.enqueueAPICall.countDown()
                           }

                       })

    }
}
