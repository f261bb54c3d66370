package com.zalvatia.sling.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamAuthRequest(
    val channelId: String
)

/**
 * The jwt authorises the license requests of both manifests.
 */
@Serializable
data class StreamAuthResponse(
    val jwt: String,
    val dashManifestUrl: String,
    val hlsManifestUrl: String
)
