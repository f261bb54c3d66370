package com.zalvatia.sling

import android.app.Application
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.feature.channelswitcher.ChannelSwitcherManager
import com.zalvatia.sling.feature.channelswitcher.data.remote.ChannelService
import com.zalvatia.sling.feature.channelswitcher.data.remote.RemoteChannelRepository
import com.zalvatia.sling.feature.flexibleupdate.data.repository.FlexibleUpdateRepositoryImpl
import com.zalvatia.sling.feature.flexibleupdate.manager.FlexibleUpdateManager
import com.zalvatia.sling.feature.flexibleupdate.manager.internal.FlexibleUpdateManagerImpl
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * A simple dependency injection container. It is responsible for creating and providing instances
 * of the application's major components.
 *
 * @param application The application, passed to components that need a context.
 */
class AppContainer(application: Application) {

    // Create a dedicated CoroutineScope for the lifetime of the application.
    // SupervisorJob ensures that if one child coroutine fails, it does not cancel other child coroutines.

    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * One client is shared by Retrofit and the flexible update repository, so both reuse the same
     * connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient()
    /**
     * Unknown JSON fields are skipped instead of failing decoding; the same instance backs the
     * Retrofit converter and the update repository.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // --- Dependency Graph Definition ---

    /**
     * Provides seed data to the remote channel repository.
     */
    private val seedManager by lazy { SeedManager(application) }

    /**
     * The Retrofit instance used to create the channel service.
     */
    private val retrofit: Retrofit by lazy {
        // Retrofit rejects a base URL whose path does not end in "/"; service paths resolve
        // relative to it.
        Retrofit.Builder()
            .baseUrl("https://dummy.com/") // Placeholder base URL.
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    private val channelService: ChannelService by lazy {
        retrofit.create(ChannelService::class.java)
    }

    private val remoteChannelRepository by lazy {
        RemoteChannelRepository(
            channelService = channelService,
            context = application,
            seedManager = seedManager
        )
    }

    /**
     * Kotlin's default lazy is synchronized, so only one manager is created even if it is first
     * read from several threads.
     */
    val channelSwitcherManager by lazy {
        ChannelSwitcherManager(channelRepository = remoteChannelRepository)
    }

    /**
     * Work launched on applicationScope outlives any screen and starts on the main thread unless a
     * call switches dispatcher.
     */
    private val flexibleUpdateRepository: FlexibleUpdateRepositoryImpl by lazy {
        FlexibleUpdateRepositoryImpl(
            application = application,
            applicationScope = applicationScope,
            okHttpClient = okHttpClient,
            json = json
        )
    }

    val flexibleUpdateManager: FlexibleUpdateManager by lazy {
        FlexibleUpdateManagerImpl(
            flexibleUpdateRepository = flexibleUpdateRepository,
            applicationScope = applicationScope
        )
    }
}
