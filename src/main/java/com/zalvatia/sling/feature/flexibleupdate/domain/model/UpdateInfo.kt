/*
 * Immutable description of one available update: version, download address and notes.
 */
package com.zalvatia.sling.feature.flexibleupdate.domain.model

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val releaseNotes: String
)
