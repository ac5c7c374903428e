/*
 * Builds and enqueues the two one-time background jobs for a transfer transaction. Both requests
 * require a connected network, so WorkManager holds each job until a connection exists. Both use
 * linear backoff whenever their worker returns retry. The input-data keys written here must match
 * the ones that APICallWorker and SendLogWorker read. Jobs are enqueued with no uniqueness or
 * chaining, so calling a method twice queues two separate jobs.
 */
package com.privoria.phone2phone.worker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.LogUtils

import java.util.concurrent.TimeUnit

object WorkerHelper {
    /**
     * Adds an APICallWorker for the transaction's acte to the workmanager queue
     */
    fun addApiJobToQueue(transaction: TransferTransaction) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The worker fails immediately if this id is 0, so the acte needs to be stored before the
        // job is queued.
        val inputData = workDataOf(
            "KEY_ID_ACTE" to transaction.daoActeId
        )

        // A 10-second base delay is the shortest backoff that WorkManager accepts.
        val workRequest =
            OneTimeWorkRequestBuilder<APICallWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                .build()

        // The enqueue call returns at once, and the worker runs later after its constraints are
        // met.
        WorkManager.getInstance().enqueue(workRequest)
    }

    /**
     * Adds a SendLogWorker for the transaction's log file to the workmanager queue
     */
    fun addLogJobToQueue(transaction: TransferTransaction) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Only the path is queued. The worker uploads whatever the file contains when it runs, not
        // what it held at enqueue time.
        val filePath = LogUtils.logFile.absolutePath
        // A missing identity or version turns into the text "null", for example "_null" at the
        // end, so the worker's "VERSION_UNAVAILABLE" fallback never applies to this value.
        val versionApps = "${transaction.sourceIdentity?.appVersion}_${transaction.targetIdentity?.appVersion}"

        val inputData = workDataOf(
            "KEY_LOG_FILE" to filePath,
            "KEY_VERSION_APP" to versionApps,
            "KEY_UDID_TRANSFER" to transaction.udid,
            "KEY_DEVICE_TYPE" to transaction.identity.type.toString())

        val workRequest =
            OneTimeWorkRequestBuilder<SendLogWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                .build()

        WorkManager.getInstance().enqueue(workRequest)
    }


}
