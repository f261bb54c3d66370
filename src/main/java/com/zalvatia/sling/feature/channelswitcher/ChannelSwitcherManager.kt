/*
 * Thin pass-through that returns whatever the injected ChannelRepository yields, with no caching,
 * filtering or error handling of its own.
 */
package com.zalvatia.sling.feature.channelswitcher

import com.zalvatia.sling.feature.channelswitcher.domain.model.Channel
import com.zalvatia.sling.feature.channelswitcher.domain.repository.ChannelRepository

class ChannelSwitcherManager(private val channelRepository: ChannelRepository) {
    suspend fun getChannels(): List<Channel> {
        return channelRepository.getChannels()
    }
}
