/*
 * Uploads a log file with APIHelper.sendLog as a background job, sending the app version, transfer
 * udid and device type read from its input data. doWork checks the file path, then suspends until
 * one of the callbacks resumes it with success, permanent failure or retry. The input keys match
 * the ones that WorkerHelper.addLogJobToQueue writes.
 */
package com.privoria.phone2phone.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.utils.LogUtils

import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SendLogWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) :
    CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {

        return try {
            val filePath = inputData.getString("KEY_LOG_FILE")
            val versionApp = inputData.getString("KEY_VERSION_APP")
            val udid = inputData.getString("KEY_UDID_TRANSFER")
            val deviceType = inputData.getString("KEY_DEVICE_TYPE")

            // A null or empty path fails at once. A non-empty path is only wrapped in a File and
            // is never checked for existence here.
            if (filePath.isNullOrEmpty()) return Result.failure()
            val file = File(filePath)

            // Missing metadata is replaced with placeholder strings, so sendLog always receives
            // non-null version, udid and device type. The run ends with the call's outcome.
            suspendCoroutine { continuation ->
                APIHelper(appContext).sendLog(file,
                    versionApp ?: "VERSION_UNAVAILABLE",
                    udid ?: "NO_UDID",
                    deviceType ?: "UNKNOWN_TYPE",
                    object : APIHelper.APIHelperEvent {

                    // A refused call is final: returning failure stops WorkManager from running
                    // this job again.
                    override fun onCallNotAllowed() {
                        LogUtils().d()
                        continuation.resume(Result.failure())
                    }

                    override fun onCallSucceed(info: String?) {
                        LogUtils().d()
                        continuation.resume(Result.success())
                    }

                    // A retry uses the 60-second linear backoff from WorkerHelper, giving waits of
                    // about 60, 120 and 180 seconds.
                    override fun onCallFailed() {
                        LogUtils().d()
                        continuation.resume(Result.retry())
                    }
                })
            }
        } catch (throwable: Throwable) {
            // An exception thrown while the upload is being set up fails the job and does not
            // schedule a retry.
            throwable.printStackTrace()
            Result.failure()
        }
    }
}
