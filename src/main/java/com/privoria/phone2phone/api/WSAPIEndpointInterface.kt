/*
 * Declares the server calls the app makes: checking an access code as a form field, uploading a
 * log file as multipart parts, creating or updating a transfer record from an ActeTransfer body,
 * and asking the server to send a survey notification. Each call returns a Retrofit Call<String>
 * that the caller must execute or enqueue.
 */
package com.privoria.phone2phone.api

import com.privoria.phone2phone.model.ActeTransfer

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Retrofit endpoints of the web service.
 */

interface WSAPIEndpointInterface {
    @FormUrlEncoded
    @POST("acces")
    fun checkAuth(@Field("code") code: String): Call<String>

    @Multipart
    @POST("api/upload_log")
    fun uploadLog(
        @Part("typeTransaction") type: RequestBody,
        @Part("version") version: RequestBody,
        @Part("udid") udid: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<String>

    @PUT("acte/transfert")
    fun createActe(@Body acte: ActeTransfer): Call<String>

    /**
     * The acteToken value fills the {acte} path segment.
     */
    @PATCH("actes/{acte}/transfert")
    fun updateActe(@Path("acte") acteToken: String, @Body acte: ActeTransfer): Call<String>

    @FormUrlEncoded
    @POST("sendNotificationSurvey")
    fun sendNotificationSurvey(@Field("tokenFCM") tokenFCM: String, @Field("projectID") projectID: String): Call<String>
}
