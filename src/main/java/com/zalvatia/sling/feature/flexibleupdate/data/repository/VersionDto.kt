package com.zalvatia.sling.feature.flexibleupdate.data.repository

import kotlinx.serialization.Serializable

/**
 * The version JSON of the update server.
 */
@Serializable
data class VersionDto(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val changelog: String
)
