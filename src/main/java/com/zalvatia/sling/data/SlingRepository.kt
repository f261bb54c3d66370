/*
 * Central data source for the main screen, built with a coroutine scope and a SeedManager.
 * Channels come from a Retrofit API, and stream authorisation sends the device seed as a bearer
 * token. Choices are held in MutableStateFlows that are exposed read-only. Favourites, the
 * favourites-only filter and consent go through FavoritesManager's file, while the category and
 * playback quality use this class's own preferences file.
 */
package com.zalvatia.sling.data

import android.content.Context
import android.util.Log
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.zalvatia.sling.data.local.FavoritesManager
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.data.model.StreamAuthRequest
import com.zalvatia.sling.data.model.StreamAuthResponse
import com.zalvatia.sling.data.model.UpdateInfo
import com.zalvatia.sling.data.remote.SlingApi
import com.zalvatia.sling.util.UpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Channels, stream authorisation and the user's choices for the main screen. Each setter updates
 * its flow and SharedPreferences, so a new repository starts from the saved choices.
 */
class SlingRepository(
    private val context: Context,
    private val scope: CoroutineScope,
    private val seedManager: SeedManager
) {
    companion object {
        private const val TAG = "SlingRepository"
        private const val BASE_URL = "http://streams.example/"
        private const val PREFS_NAME = "sling_settings"
        private const val KEY_SELECTED_CATEGORY = "selected_category"
        private const val KEY_PLAYBACK_QUALITY = "playback_quality"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * ignoreUnknownKeys lets extra fields from the server pass without failing decoding; a missing
     * field that has no default still fails.
     */
    private val api: SlingApi = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(OkHttpClient())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(SlingApi::class.java)

    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels.asStateFlow()

    /**
     * Read from disk during construction, like the category and quality below, so building the
     * repository touches SharedPreferences on the calling thread.
     */
    private val _favoriteChannels = MutableStateFlow(FavoritesManager.loadFavorites(context))
    val favoriteChannels: StateFlow<Set<String>> = _favoriteChannels.asStateFlow()

    private val _showOnlyFavorites = MutableStateFlow(FavoritesManager.loadShowOnlyFavorites(context))
    val showOnlyFavorites: StateFlow<Boolean> = _showOnlyFavorites.asStateFlow()

    /**
     * The non-null assertion holds because a default is passed: getString returns "All" when the
     * key is absent.
     */
    private val _selectedCategory = MutableStateFlow(prefs.getString(KEY_SELECTED_CATEGORY, "All")!!)
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo.asStateFlow()

    private val _playbackQuality = MutableStateFlow(prefs.getString(KEY_PLAYBACK_QUALITY, "Adaptive")!!)
    /**
     * Typed as Flow rather than StateFlow, so callers have no .value to read and must collect it.
     */
    val playbackQuality: Flow<String> = _playbackQuality.asStateFlow()

    /**
     * A failed fetch is logged and leaves the list empty. The update check runs beside it in
     * scope, so a slow update host does not hold back the channels.
     */
    suspend fun fetchAndEmitChannels() {
        // The check runs as its own coroutine, so an exception thrown by it is not caught by the
        // try below and goes to the scope's handling instead.
        scope.launch { _updateInfo.value = UpdateChecker.checkForUpdates(context) }
        try {
            _channels.value = api.getChannels()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch channels", e)
        }
    }

    /**
     * An HTTP error answer gives null; a network fault is thrown to the caller.
     */
    suspend fun authenticateStream(channelCode: String): StreamAuthResponse? {
        return try {
            // With seed "abc" the header value is "Bearer abc". getSeed creates and stores a seed
            // on first use, so the first authorisation already carries one.
            api.authenticateStream("Bearer ${seedManager.getSeed()}", StreamAuthRequest(channelCode))
        } catch (e: HttpException) {
            Log.e(TAG, "Stream authorisation refused for $channelCode: ${e.code()}")
            null
        }
    }

    fun toggleFavorite(channelCode: String) {
        val favorites = _favoriteChannels.value
        // Set difference and union produce a set with different contents, so the StateFlow emits.
        // Toggling the same code twice gives back the starting set.
        _favoriteChannels.value = if (channelCode in favorites) favorites - channelCode else favorites + channelCode
        FavoritesManager.saveFavorites(context, _favoriteChannels.value)
    }

    fun setShowOnlyFavorites(show: Boolean) {
        _showOnlyFavorites.value = show
        FavoritesManager.saveShowOnlyFavorites(context, show)
    }

    fun setSelectedCategory(category: String) {
        _selectedCategory.value = category
        // apply writes in the background, and the flow changes first, so observers update before
        // the disk write finishes.
        prefs.edit().putString(KEY_SELECTED_CATEGORY, category).apply()
    }

    fun setPlaybackQuality(quality: String) {
        _playbackQuality.value = quality
        prefs.edit().putString(KEY_PLAYBACK_QUALITY, quality).apply()
    }

    /**
     * Saved as the user's consent, which RemoteChannelRepository reads.
     */
    fun setBrightSdkOptIn(isOptedIn: Boolean) {
        // This is only written to disk; no flow here changes, so observers of this repository are
        // not told of the new consent.
        FavoritesManager.saveUserConsent(context, isOptedIn)
    }

    fun dismissUpdate() {
        // Null hides the current update until the next fetchAndEmitChannels runs the check again.
        _updateInfo.value = null
    }
}
