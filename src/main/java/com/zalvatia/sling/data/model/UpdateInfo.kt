/*
 * Serializable value holding a numeric version, display version name, URL and changelog text.
 */
package com.zalvatia.sling.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val url: String,
    val changelog: String
)
