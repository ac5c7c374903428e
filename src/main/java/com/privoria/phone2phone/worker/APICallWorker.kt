/*
 * Runs as a background job that sends one stored acte to the server through APIHelper.updateActe
 * and turns that call's callback into a WorkManager Result. doWork reads the acte id from its
 * input data, loads the acte through ActeTransferDAOHelper, then suspends until one of the three
 * callbacks resumes it. On success it also starts an update that sets the acte's webservice state
 * to "UPDATED". WorkerHelper.addApiJobToQueue enqueues this worker under the same "KEY_ID_ACTE"
 * key.
 */
package com.privoria.phone2phone.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.utils.LogUtils

import org.jetbrains.anko.doAsync
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class APICallWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) :
    CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {

        return try {

            // A missing key yields the default 0, which is treated as having no acte and fails
            // without a retry.
            val acteId = inputData.getLong("KEY_ID_ACTE", 0)
            if (acteId == 0L) return Result.failure()

            // An id that matches no acte returns null, and the job then fails permanently.
            val acte = ActeTransferDAOHelper.getActeById(appContext, acteId)

            if (acte != null) {

                // The run ends with the call's outcome: success, failure, or retry later.
                suspendCoroutine { continuation ->
                    APIHelper(appContext).updateActe(acte, object : APIHelper.APIHelperEvent {

                        // Each callback must resume the continuation exactly once, because a
                        // second resume throws IllegalStateException.
                        override fun onCallNotAllowed() {
                            LogUtils().d()
                            continuation.resume(Result.failure())
                        }

                        override fun onCallSucceed(info: String?) {
                            LogUtils().d()
                            // The state write runs asynchronously and is not awaited, so the job
                            // reports success without waiting for it to finish.
                            doAsync {
                                ActeTransferDAOHelper.updateWebserviceState(
                                    appContext,
                                    "UPDATED",
                                    acteId
                                )
                            }
                            continuation.resume(Result.success())
                        }

                        override fun onCallFailed() {
                            LogUtils().d()
                            // A retry is rescheduled with the linear 10-second backoff set in
                            // WorkerHelper, so waits grow as 10, 20, 30 seconds.
                            continuation.resume(Result.retry())
                        }
                    })
                }

            } else
                Result.failure()
        } catch (throwable: Throwable) {
            // Any exception thrown in doWork, including one from the acte lookup, ends as a
            // permanent failure rather than a retry.
            throwable.printStackTrace()
            Result.failure()
        }
    }
}
