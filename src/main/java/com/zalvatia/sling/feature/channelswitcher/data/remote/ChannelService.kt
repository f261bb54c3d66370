/*
 * Retrofit interface fetching the channel list with one suspending GET to the relative path
 * channels.
 */
package com.zalvatia.sling.feature.channelswitcher.data.remote

import com.zalvatia.sling.feature.channelswitcher.domain.model.Channel
import retrofit2.http.GET

interface ChannelService {
    @GET("channels")
    suspend fun getChannels(): List<Channel>
}
