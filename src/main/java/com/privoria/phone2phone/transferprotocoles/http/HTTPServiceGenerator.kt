/*
 * Builds Retrofit service instances for a peer at a given IP, on the port the local server listens
 * on.
 */
package com.privoria.phone2phone.transferprotocoles.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object HTTPServiceGenerator {

    private var retrofit : Retrofit? = null
    /**
     * The builder is shared, but build() runs per service, giving each service a new client with a
     * 2-minute connect timeout and a 5-minute read timeout.
     */
    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .retryOnConnectionFailure(true)

    fun <S> createService(serviceClass: Class<S>, IP:String): S? {
        val baseUrl = "http://${IP}:${HTTPServerManager.PORT}/"


        // Replaced on each call. The base URL ends with '/' so that relative download paths
        // resolve under it.
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build()

        return retrofit?.create(serviceClass)
    }
}
