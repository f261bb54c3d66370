/*
 * Answers Media3 DRM requests for a Widevine license proxy. Provisioning is delegated to a stock
 * HttpMediaDrmCallback that shares the OkHttp client. Key requests are rebuilt: the raw challenge
 * bytes are sent as a JSON array of unsigned values, posted with a bearer token and a channel
 * header, and the response body bytes are returned as the license. Any failure in the key path is
 * rethrown as MediaDrmCallbackException, so the player sees it as a DRM callback error.
 */
package com.zalvatia.sling.util

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import java.io.IOException
import java.util.UUID
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class SlingDrmCallback(
    private val httpClient: OkHttpClient,
    private val tempJwt: String,
    private val channelId: String
) : MediaDrmCallback {

    companion object {
        private const val LICENSE_URL = "https://p-drmwv.movetv.com/widevine/proxy"
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val HEADER_ENV = "Env"
        private const val HEADER_CHANNEL_ID = "Channel-Id"
        private const val PAYLOAD_KEY_MESSAGE = "message"
        private const val MIME_TYPE_JSON = "application/json"
    }

    /**
     * A null default license URL is enough because this callback only handles provisioning, and
     * provisioning requests carry their own URL.
     */
    private val provisioningCallback = HttpMediaDrmCallback(null, OkHttpDataSource.Factory(httpClient))

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        return provisioningCallback.executeProvisionRequest(uuid, request)
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        return try {
            val messageBytes = request.data

            val messageJsonArray = buildJsonArray {
                for (byte in messageBytes) {
                    // Masking turns each signed byte into 0 to 255, so byte -1 is sent as 255, not
                    // -1.
                    add(JsonPrimitive(byte.toInt() and 0xFF))
                }
            }
            // For example, challenge bytes 0x08 and 0xFF produce the body {"message":[8,255]}.
            val jsonPayload = buildJsonObject { put(PAYLOAD_KEY_MESSAGE, messageJsonArray) }

            val body = jsonPayload.toString().toRequestBody(MIME_TYPE_JSON.toMediaType())

            val licenseRequest = Request.Builder()
                .url(LICENSE_URL)
                .post(body)
                .addHeader(HEADER_AUTHORIZATION, "Bearer $tempJwt")
                .addHeader(HEADER_ENV, "production")
                .addHeader(HEADER_CHANNEL_ID, channelId)
                .build()

            // use closes the response on every path, including the two IOExceptions thrown inside
            // it, and the block's last expression is the returned license.
            httpClient.newCall(licenseRequest).execute().use { response ->
                if (!response.isSuccessful) {
                    // The error body is read only for the exception message and appears as the
                    // text null when absent.
                    val errorBody = response.body?.string()
                    throw IOException("License request failed with code: ${response.code}, Body: $errorBody")
                }
                response.body?.bytes() ?: throw IOException("License request successful, but response body was null.")
            }
        } catch (e: Exception) {
            // Everything above is caught, including those IOExceptions, and reported against the
            // fixed license URL with no response headers and zero bytes loaded.
            throw MediaDrmCallbackException(DataSpec(Uri.parse(LICENSE_URL)), Uri.parse(LICENSE_URL), emptyMap(), 0, e)
        }
    }
}
