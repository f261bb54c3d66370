/*
 * A serializable class with no properties, so its instances carry no data.
 */
package com.zalvatia.sling.data.model

import kotlinx.serialization.Serializable

@Serializable
class Tile
