/*
 * Builds 100 placeholder channels locally on every call, then returns all of them when stored user
 * consent is present. Otherwise it returns a 20-channel subset chosen by a shuffle seeded from
 * SeedManager.
 */
package com.zalvatia.sling.feature.channelswitcher.data.remote

import android.content.Context
import com.zalvatia.sling.data.local.FavoritesManager
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.feature.channelswitcher.domain.model.Channel
import com.zalvatia.sling.feature.channelswitcher.domain.repository.ChannelRepository
import kotlin.random.Random

class RemoteChannelRepository(
    private val channelService: ChannelService,
    private val context: Context,
    private val seedManager: SeedManager
) : ChannelRepository {
    /**
     * IDs and names run from 1 to 100 (index plus one), and every channel shares the same image
     * URL.
     */
    override suspend fun getChannels(): List<Channel> {
        val consentAvailable = FavoritesManager.loadUserConsent(context)
        
        // Generate 100 placeholder channels locally
        val dummyChannels = List(100) { index ->
            Channel(
                "${index + 1}",
                "Channel ${index + 1}",
                "https://via.placeholder.com/150"
            )
        }
        
        return if (consentAvailable) {
            dummyChannels
        } else {
            // Without consent, return a seeded random subset of 20 channels
            val random = Random(seedManager.getSeed().hashCode().toLong()) // Seeded shuffle
            // Random with a given seed always produces the same shuffle, so an unchanged seed
            // hashCode returns the same 20 channels on each call.
            dummyChannels.shuffled(random).take(20)
        }
    }
}
