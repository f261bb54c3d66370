/*
 * Retrofit interface with two suspending calls: a GET of channels, and a POST to stream/auth with
 * a token header and request body.
 */
package com.zalvatia.sling.data.remote

import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.data.model.StreamAuthRequest
import com.zalvatia.sling.data.model.StreamAuthResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SlingApi {
    @GET("channels")
    suspend fun getChannels(): List<Channel>

    @POST("stream/auth")
    suspend fun authenticateStream(
        @Header("Authorization") token: String,
        @Body payload: StreamAuthRequest
    ): StreamAuthResponse
}
