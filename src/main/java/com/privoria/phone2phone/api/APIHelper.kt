/*
 * Talks to the web service through a Retrofit endpoint built on first use, and turns each answer
 * into a callback run on the main thread. The access check reports to an AuthEvent listener and
 * picks the emitter or the receiver callbacks by device type. Creating or updating an acte and
 * uploading a log all go through send, which sorts each answer into succeeded, not allowed or
 * failed. A refusal's reason comes from matching the error body's text against the constant names
 * of ErrorAuthentification.
 */
package com.privoria.phone2phone.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.privoria.phone2phone.flavorclasses.AuthManagerParent
import com.privoria.phone2phone.flavorclasses.FlavorConstants
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Client of the web service. Its address is the system property [SERVER_URL_PROPERTY], read when a
 * call is built, or [FlavorConstants.GENERAL.SERVER_URL]. Answers are handed back on the main
 * thread.
 */
class APIHelper(context: Context) {

    /**
     * Why the access code was refused; a refusal answer's body names one of the first three.
     */
    enum class ErrorAuthentification {
        TOKEN_USAGE_EXPIRED,
        TOKEN_DATE_EXPIRED,
        TOKEN_INVALID,
        /**
         * Chosen by onFailure when no answer arrives at all; a refusal body reading exactly this
         * name would also select it, since the match covers every constant.
         */
        NO_CONNECTION
    }

    interface APIHelperEvent {
        fun onCallNotAllowed()
        fun onCallSucceed(info: String?)
        fun onCallFailed()
    }

    /**
     * Built only once, on first access, so the system property must be set before the first call
     * and later changes are ignored. Retrofit needs a base url ending in a slash, so a value
     * ending in /api becomes /api/. The Gson instance is lenient, so bodies that are not strict
     * JSON can still be read.
     */
    private val endpoint: WSAPIEndpointInterface by lazy {
        val url = System.getProperty(SERVER_URL_PROPERTY) ?: FlavorConstants.GENERAL.SERVER_URL
        Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .addConverterFactory(GsonConverterFactory.create(GlobalUtils.gsonBuilder.newBuilder().setLenient().create()))
            .build()
            .create(WSAPIEndpointInterface::class.java)
    }

    /**
     * Every listener call below is posted through this handler, so listeners run on the main
     * looper.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * Sends the access code; the listener hears of the access of the device's role.
     */
    fun checkAutorisation(code: String, listener: AuthManagerParent.AuthEvent, deviceType: Identity.DeviceType) {
        // A SOURCE device gets the emitter callback; any other device type gets the receiver
        // callback.
        val refused = { error: ErrorAuthentification ->
            if (deviceType == Identity.DeviceType.SOURCE) listener.onEmitterAccessRefused(error) else listener.onReceiverAccessRefused(error)
        }
        endpoint.checkAuth(code).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                mainThread.post {
                    if (response.isSuccessful) {
                        if (deviceType == Identity.DeviceType.SOURCE) listener.onEmitterAccessGranted(response.body())
                        else listener.onReceiverAccessGranted(response.body())
                    } else {
                        // The error body can be read only once. A missing body, or text that is
                        // not a constant name such as "expired", falls back to TOKEN_INVALID,
                        // while " TOKEN_DATE_EXPIRED\n" trims to a match.
                        val reason = response.errorBody()?.string()?.trim()
                        refused(ErrorAuthentification.values().firstOrNull { it.name == reason } ?: ErrorAuthentification.TOKEN_INVALID)
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                LogUtils().e("Access check failed", t.message)
                // A network error, a timeout or an answer that cannot be converted all count as
                // NO_CONNECTION.
                mainThread.post { refused(ErrorAuthentification.NO_CONNECTION) }
            }
        })
    }

    fun createActe(acte: ActeTransfer, event: APIHelperEvent) {
        send(endpoint.createActe(acte), event)
    }

    fun updateActe(acte: ActeTransfer, event: APIHelperEvent) {
        send(endpoint.updateActe(acte.token ?: "", acte), event)
    }

    fun sendLog(file: File, version: String, udid: String, deviceType: String, event: APIHelperEvent) {
        // Each text field is its own plain-text part, and the file goes in the part named file
        // under its own name.
        val text = MediaType.parse("text/plain")
        send(endpoint.uploadLog(RequestBody.create(text, deviceType), RequestBody.create(text, version), RequestBody.create(text, udid),
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("text/plain"), file))), event)
    }

    /**
     * Success hands the answer's body on; 401 and 403 are calls not allowed; any other answer, or
     * no answer, is a failure.
     */
    private fun send(call: Call<String>, event: APIHelperEvent) {
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                mainThread.post {
                    when {
                        response.isSuccessful -> event.onCallSucceed(response.body())
                        response.code() == 401 || response.code() == 403 -> event.onCallNotAllowed()
                        else -> event.onCallFailed()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                LogUtils().e("Web service call failed", t.message)
                mainThread.post { event.onCallFailed() }
            }
        })
    }

    companion object {
        /**
         * Name of the system property read when the endpoint is first built; when set, it takes
         * the place of the flavor's address.
         */
        const val SERVER_URL_PROPERTY = "phone2phone.server.url"
    }
}
