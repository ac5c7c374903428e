/*
 * Declares the one Retrofit GET call, which streams a file from a URL given per call and asks
 * intermediaries not to cache it.
 */
package com.privoria.phone2phone.transferprotocoles.http

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url

interface HTTPClientInterface {

    @Streaming
    @Headers("Cache-Control: no-cache")
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

}
