/*
 * Serializable value type holding a channel's id, display name and logo URL.
 */
package com.zalvatia.sling.feature.channelswitcher.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Channel(
    val id: String,
    val name: String,
    val logoUrl: String
)
