/*
 * Suspending contract that supplies a list of Channel values from some source.
 */
package com.zalvatia.sling.feature.channelswitcher.domain.repository

import com.zalvatia.sling.feature.channelswitcher.domain.model.Channel

interface ChannelRepository {
    suspend fun getChannels(): List<Channel>
}
