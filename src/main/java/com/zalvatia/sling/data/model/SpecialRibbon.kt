/*
 * Serializable data holder pairing an optional name with a list of tiles.
 */
package com.zalvatia.sling.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding may omit name, which then becomes null, but must supply tiles.
 */
@Serializable
data class SpecialRibbon(
    val name: String? = null,
    val tiles: List<Tile>
)
