/*
 * Retrofit interface for the two POST endpoints, with Gson turning request objects into JSON
 * bodies and JSON replies into the model classes.
 */
package com.renrovo.ucpins.api

import android.content.Context
import com.renrovo.ucpins.model.LoginRequest
import com.renrovo.ucpins.model.PointRequest
import com.renrovo.ucpins.model.PointResponse
import com.renrovo.ucpins.model.RechargeResponse
import com.renrovo.ucpins.network.Call
import renrovo.spi.spinwin.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * The relative path resolves against base_url.
     */
    @POST("login")
    fun login(@Body request: LoginRequest): Call<RechargeResponse>

    @POST("points")
    fun points(@Body request: PointRequest): Call<PointResponse>

    /**
     * Each call builds a new client, and Retrofit throws if base_url does not end with a slash.
     */
    companion object {
        /** Replies come back on the main thread. */
        fun create(context: Context): ApiService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(context.mainExecutor)
            .build()
            .create(ApiService::class.java)
    }
}
