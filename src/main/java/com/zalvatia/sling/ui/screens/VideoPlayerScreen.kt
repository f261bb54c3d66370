/*
 * Plays a live channel's protected stream full screen and lets the user browse channels, mark
 * favourites and change settings on top of it. VideoPlayerScreen owns the channel selection state,
 * asks the view model for stream info whenever the committed channel changes, and handles back
 * presses. VideoPlayerUI receives that state plus setter callbacks and owns the player. Stream
 * info flows from the view model's state into a player that tries DASH first and falls back to
 * HLS; the player is rebuilt whenever the stream info or the playback quality changes. Browsing
 * only moves a pending index, and a two-second timer commits it to the current index, which
 * triggers the next stream load.
 */
package com.zalvatia.sling.ui.screens

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.data.model.StreamAuthResponse
import com.zalvatia.sling.ui.VideoPlayerViewModel
import com.zalvatia.sling.ui.VideoPlayerViewModelFactory
import com.zalvatia.sling.ui.components.ChannelSwitcher
import com.zalvatia.sling.ui.components.PlayerControlsOverlay
import com.zalvatia.sling.ui.components.SettingsDialog
import com.zalvatia.sling.ui.model.VideoPlayerUiState
import com.zalvatia.sling.util.SlingDrmCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Stateful entry point that keeps the committed and pending channel indices and the visibility of
 * the switcher, controls and settings, then passes them to VideoPlayerUI as plain values and
 * setters. It renders nothing when the saved index falls outside channels, for example after the
 * list became empty or shorter.
 */
@Composable
fun VideoPlayerScreen(
    channels: List<Channel>,
    initialChannelIndex: Int,
    favoriteChannels: Set<String>,
    showOnlyFavorites: Boolean,
    onShowOnlyFavoritesChange: (Boolean) -> Unit,
    onFavoriteToggle: (String) -> Unit,
    onBack: () -> Unit,
    isBrightSdkOptedIn: Boolean,
    onBrightSdkOptInChange: (Boolean) -> Unit,
    playbackQuality: String,
    onPlaybackQualityChange: (String) -> Unit,
    repository: SlingRepository
) {
    val coroutineScope = rememberCoroutineScope()

    // viewModel() returns the instance already scoped to the current owner when one exists, so the
    // factory and its repository only matter on first creation.
    val viewModel: VideoPlayerViewModel = viewModel(factory = VideoPlayerViewModelFactory(repository))

    // rememberSaveable keeps the committed index across configuration changes, so
    // initialChannelIndex is only read when no saved value exists.
    var currentChannelIndex by rememberSaveable { mutableIntStateOf(initialChannelIndex) }
    // The pending index starts equal to the committed one. Browsing moves only this value until
    // the switch timer or a direct selection commits it.
    var pendingChannelIndex by rememberSaveable { mutableIntStateOf(currentChannelIndex) }

    var showChannelSwitcher by remember { mutableStateOf(false) }
    // Holds the delayed commit so that a newer browse step can cancel the older countdown.
    var channelSwitchJob by remember { mutableStateOf<Job?>(null) }

    // Guards the indexing on the next line. Returning here also skips every effect below for this
    // composition.
    if (currentChannelIndex !in channels.indices) return

    val currentChannel = channels[currentChannelIndex]
    val uiState by viewModel.uiState.collectAsState()

    // The safe casts turn any state other than Success or Error into null for both values, and
    // VideoPlayerUI shows that as a loading spinner.
    val streamInfo = (uiState as? VideoPlayerUiState.Success)?.streamInfo
    val loadError = (uiState as? VideoPlayerUiState.Error)?.message

    var showControls by remember { mutableStateOf(true) }
    var showSettingsMenu by remember { mutableStateOf(false) }

    // Keyed on the channel, so the stream is requested on first composition and again only when
    // the committed channel changes, not while the user is merely browsing.
    LaunchedEffect(currentChannel) {
        viewModel.loadStreamInfo(currentChannel.code)
    }

    // Auto-hide controls overlay
    LaunchedEffect(showControls) {
        if (showControls) {
            // The effect restarts each time showControls changes, so the overlay hides three
            // seconds after it was last shown. Turning the flag false cancels the pending hide.
            delay(3000)
            showControls = false
        }
    }

    // Handle channel switching logic
    LaunchedEffect(pendingChannelIndex, showChannelSwitcher) {
        // Every change of pendingChannelIndex cancels the old countdown, so the commit happens two
        // seconds after the last browse step, and closing the switcher cancels it too. For
        // example, from index 4 in ten channels, three quick down presses leave pending at 7 and
        // switch only once.
        channelSwitchJob?.cancel()
        if (showChannelSwitcher) {
            // Launched in the screen's coroutine scope rather than the effect's own scope, so the
            // job is not cancelled when this effect restarts; only the explicit cancel above stops
            // it.
            channelSwitchJob = coroutineScope.launch {
                delay(2000) // Wait 2 seconds before actually switching channels
                currentChannelIndex = pendingChannelIndex
                showChannelSwitcher = false
            }
        }
    }

    // Handle back presses
    val lifecycleOwner = LocalLifecycleOwner.current
    // Re-registers the callback when the lifecycle owner or onBack changes. The callback reads the
    // state delegates directly, so it always sees the current visibility flags. Registration
    // happens only when the owner is a ComponentActivity.
    DisposableEffect(lifecycleOwner, onBack) {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back closes the innermost layer first: the switcher, then the settings dialog,
                // and only then leaves the screen.
                if (showChannelSwitcher) {
                    showChannelSwitcher = false
                } else if (showSettingsMenu) {
                    showSettingsMenu = false
                } else {
                    onBack()
                }
            }
        }
        (lifecycleOwner as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(lifecycleOwner, callback)
        // Removing the callback on dispose keeps it from handling back presses after the screen
        // leaves composition.
        onDispose { callback.remove() }
    }

    // A direct selection sets both indices, so a countdown that is still running commits the same
    // channel, and the switcher hides at once.
    VideoPlayerUI(
        channels = channels,
        channel = currentChannel,
        currentChannelIndex = currentChannelIndex,
        pendingChannelIndex = pendingChannelIndex,
        onPendingChannelIndexChange = { pendingChannelIndex = it },
        streamInfo = streamInfo,
        error = loadError,
        isFavorite = favoriteChannels.contains(currentChannel.code),
        showControls = showControls,
        showChannelSwitcher = showChannelSwitcher,
        showSettingsMenu = showSettingsMenu,
        showOnlyFavorites = showOnlyFavorites,
        isBrightSdkOptedIn = isBrightSdkOptedIn,
        playbackQuality = playbackQuality,
        onChannelSelected = { index ->
            currentChannelIndex = index
            pendingChannelIndex = index
            showChannelSwitcher = false
        },
        onShowChannelSwitcherChange = { showChannelSwitcher = it },
        onShowOnlyFavoritesChange = onShowOnlyFavoritesChange,
        onFavoriteToggle = onFavoriteToggle,
        onBack = onBack,
        onShowControlsChange = { showControls = it },
        onShowSettingsMenuChange = { showSettingsMenu = it },
        onBrightSdkOptInChange = onBrightSdkOptInChange,
        onPlaybackQualityChange = onPlaybackQualityChange
    )
}

/**
 * Draws either the player or a loading/error placeholder, plus the sliding channel switcher, the
 * controls overlay and the settings dialog. Gestures and keys are reported back through the
 * callbacks. Channel selection state lives in the caller; this function owns only the player
 * instance, the subtitle and playing flags and the focus requester.
 */
@Composable
private fun VideoPlayerUI(
    channels: List<Channel>,
    channel: Channel,
    currentChannelIndex: Int,
    pendingChannelIndex: Int,
    onPendingChannelIndexChange: (Int) -> Unit,
    streamInfo: StreamAuthResponse?,
    error: String?,
    isFavorite: Boolean,
    showControls: Boolean,
    showChannelSwitcher: Boolean,
    showSettingsMenu: Boolean,
    showOnlyFavorites: Boolean,
    isBrightSdkOptedIn: Boolean,
    playbackQuality: String,
    onChannelSelected: (Int) -> Unit,
    onShowChannelSwitcherChange: (Boolean) -> Unit,
    onShowOnlyFavoritesChange: (Boolean) -> Unit,
    onFavoriteToggle: (String) -> Unit,
    onBack: () -> Unit,
    onShowControlsChange: (Boolean) -> Unit,
    onShowSettingsMenuChange: (Boolean) -> Unit,
    onBrightSdkOptInChange: (Boolean) -> Unit,
    onPlaybackQualityChange: (String) -> Unit
) {
    val context = LocalContext.current
    var isPlaying by remember { mutableStateOf(true) }
    // Saveable so the subtitle choice survives configuration changes; the effect further down
    // applies it again to every newly built player.
    var areSubtitlesEnabled by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The pointerInput block below keeps running across recompositions. It reads this State to get
    // the latest pending index instead of the value captured when the block started.
    val currentPendingIndex by rememberUpdatedState(pendingChannelIndex)

    // A new player is built whenever streamInfo or playbackQuality changes, and the
    // DisposableEffect keyed on the result releases the previous one. The value is null while no
    // stream info exists, which selects the placeholder branch.
    val exoPlayer = remember(streamInfo, playbackQuality) {
        if (streamInfo == null) return@remember null
        
        val okHttpClient = OkHttpClient()
        // All manifest and segment requests go through this OkHttp-backed factory, which sends a
        // fixed desktop-browser user agent string.
        val customDataSourceFactory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36")

        // The same client, the stream's jwt and the channel code are handed to the callback the
        // DRM session manager uses for its key requests.
        val drmCallback = SlingDrmCallback(okHttpClient, streamInfo.jwt, channel.code)

        // Builds a DefaultDrmSessionManager for the WIDEVINE_UUID scheme on the platform MediaDrm
        // each time the source factory asks for one.
        val drmSessionManagerProvider = DrmSessionManagerProvider {
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(
                    C.WIDEVINE_UUID,
                    FrameworkMediaDrm.DEFAULT_PROVIDER
                )
                .build(drmCallback)
        }

        // The source factory picks the source type from each item's URI and attaches the DRM
        // manager above, so DASH and HLS items share the same networking and license path.
        val mediaSourceFactory = DefaultMediaSourceFactory(customDataSourceFactory)
            .setDrmSessionManagerProvider(drmSessionManagerProvider)

        Log.d("VideoPlayerScreen", "Attempting to play DASH: ${streamInfo.dashManifestUrl}")
        Log.d("VideoPlayerScreen", "Fallback HLS is: ${streamInfo.hlsManifestUrl}")

        // Both items share this live configuration, so either format targets the same offset from
        // the live edge.
        val liveConfiguration = MediaItem.LiveConfiguration.Builder()
            .setTargetOffsetMs(15000) // Stay 15 seconds behind the live edge
            .build()

        val dashMediaItem = MediaItem.Builder()
            .setUri(streamInfo.dashManifestUrl)
            .setLiveConfiguration(liveConfiguration)
            .build()

        val hlsMediaItem = MediaItem.Builder()
            .setUri(streamInfo.hlsManifestUrl)
            .setLiveConfiguration(liveConfiguration)
            .build()

        // The quality "Best" forces the highest bitrate the device supports. Any other quality
        // string leaves the selector's adaptive choice in place.
        val trackSelector = DefaultTrackSelector(context).apply {
            setParameters(
                buildUponParameters()
                    .setForceHighestSupportedBitrate(playbackQuality == "Best")
            )
        }

        ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .build().apply {
                // Setting playWhenReady before prepare means playback starts as soon as enough
                // media is buffered, with no separate play call.
                setMediaItem(dashMediaItem)
                playWhenReady = true
                prepare()

                // Preparation errors arrive asynchronously through listeners, so attaching the
                // listener after prepare still catches a failure of the first DASH load.
                addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) {
                        // Only the first failure switches formats. Once the HLS item is current, a
                        // further error is only logged and nothing else is attempted, so there is
                        // no retry loop.
                        if (currentMediaItem == dashMediaItem) {
                            Log.w("VideoPlayerScreen", "DASH playback failed, falling back to HLS.", error)
                            // Fallback to HLS on DASH stream errors
                            setMediaItem(hlsMediaItem)
                            // After an error the player is idle, so the new item must be prepared
                            // again before playback can resume.
                            prepare()
                            play()
                        } else {
                            Log.e("VideoPlayerScreen", "HLS playback failed as well.", error)
                        }
                    }
                })
            }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Ties playback to the host lifecycle: the player pauses when the host pauses and plays again
    // when it resumes. onDispose runs when the player key changes or the screen leaves; it removes
    // the observer and releases the player that was built.
    DisposableEffect(exoPlayer, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> exoPlayer?.play()
                Lifecycle.Event.ON_PAUSE -> exoPlayer?.pause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            exoPlayer?.release()
        }
    }

    // Re-runs for every new player and every subtitle toggle. Disabling the text track type turns
    // subtitles off without touching the audio or video selection.
    LaunchedEffect(exoPlayer, areSubtitlesEnabled) {
        exoPlayer?.let { player ->
            val params = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !areSubtitlesEnabled)
                .build()
            player.trackSelectionParameters = params
        }
    }

    // The focus requester is attached only to the overlay, which enters composition when
    // showControls turns true. The short wait lets it attach, because requesting focus on an
    // unattached requester fails. With focus inside this Box, key events bubble up to its
    // onKeyEvent handler.
    LaunchedEffect(showControls) {
        if (showControls) {
            delay(100)
            focusRequester.requestFocus()
        }
    }

    // Taps toggle the overlay with no visual indication, using their own interaction source.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(isBrightSdkOptedIn, channels) {
                // A vertical swipe moves the pending channel and opens the switcher
                var totalDrag = 0f
                // Only the total vertical distance of a drag counts. Any upward drag moves one
                // channel forward and any downward drag one channel back, however long the drag
                // was.
                detectVerticalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = {
                        if (channels.isNotEmpty() && totalDrag != 0f) {
                            // Screen y grows downward, so a negative total means an upward swipe.
                            val step = if (totalDrag < 0) 1 else -1
                            // mod keeps the index in range and wraps it. With 5 channels, pending
                            // 0 and step -1 gives 4, and pending 4 and step 1 gives 0.
                            onPendingChannelIndexChange((currentPendingIndex + step).mod(channels.size))
                            onShowChannelSwitcherChange(true)
                        }
                    }
                ) { change, dragAmount ->
                    change.consume()
                    // Consuming each change stops parent handlers from also treating the drag as
                    // their own gesture.
                    totalDrag += dragAmount
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onShowControlsChange(!showControls) }
            .onKeyEvent { event ->
                // D-pad up/down browses channels, the media key toggles playback
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only key-down events reach this point, so each press moves the pending channel
                // once rather than on both key down and key up.
                when (event.key) {
                    Key.DirectionUp, Key.DirectionDown -> {
                        if (channels.isEmpty()) return@onKeyEvent false
                        // Up moves to the previous index and down to the next, wrapping at both
                        // ends the same way swipes do.
                        val step = if (event.key == Key.DirectionUp) -1 else 1
                        onPendingChannelIndexChange((pendingChannelIndex + step).mod(channels.size))
                        onShowChannelSwitcherChange(true)
                        true
                    }
                    Key.MediaPlayPause -> {
                        exoPlayer?.let { if (it.isPlaying) it.pause() else it.play() }
                        true
                    }
                    Key.Back -> {
                        // Back is consumed here only to close the switcher. Otherwise returning
                        // false leaves the event to other handlers.
                        if (showChannelSwitcher) {
                            onShowChannelSwitcherChange(false)
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Until a player exists, the placeholder shows the load error text if there is one and a
        // spinner otherwise.
        if (exoPlayer != null) {
            // factory runs once and hides the built-in controller because the overlay supplies the
            // controls. update runs on recomposition and points the view at the current player
            // after a rebuild.
            AndroidView(
                factory = {
                    PlayerView(it).apply { useController = false }
                },
                modifier = Modifier.fillMaxSize(),
                update = { it.player = exoPlayer }
            )
        } else {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (error != null) {
                    Text(
                        text = error,
                        color = Color.White,
                        modifier = Modifier.padding(16.dp)
                    )
                } else {
                    CircularProgressIndicator(color = Color(0xFF6366F1))
                }
            }
        }

        // Offsets of minus the full width make the switcher slide in from, and out to, the left
        // edge.
        AnimatedVisibility(
            visible = showChannelSwitcher,
            enter = slideInHorizontally(initialOffsetX = { -it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { -it }) + fadeOut(),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .background(Color.Black.copy(alpha = 0.7f))
        ) {
            // Receives both indices so that the committed and the pending channel can be shown. A
            // direct pick goes through onChannelSelected and commits at once.
            ChannelSwitcher(
                channels = channels,
                currentIndex = currentChannelIndex,
                focusedIndex = pendingChannelIndex,
                onChannelSelected = onChannelSelected
            )
        }

        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The seek buttons call the player's seekBack and seekForward with the increments it
            // was built with. All player actions do nothing while no player exists.
            PlayerControlsOverlay(
                channel = channel,
                isFavorite = isFavorite,
                areSubtitlesEnabled = areSubtitlesEnabled,
                isPlaying = isPlaying,
                isBrightSdkOptedIn = isBrightSdkOptedIn,
                onBack = onBack,
                onFavoriteToggle = { onFavoriteToggle(channel.code) },
                onMoreClick = { onShowSettingsMenuChange(true) },
                onRewind = { exoPlayer?.seekBack() },
                onPlayPause = {
                    exoPlayer?.let {
                        if (it.isPlaying) it.pause() else it.play()
                        isPlaying = it.isPlaying
                    } ?: run {
                        isPlaying = false
                    }
                },
                onForward = { exoPlayer?.seekForward() },
                onSubtitlesToggle = { areSubtitlesEnabled = !areSubtitlesEnabled },
                modifier = Modifier.focusRequester(focusRequester)
            )
        }

        // The dialog stays open while showSettingsMenu is true. Dismissing it or pressing back
        // clears the flag.
        if (showSettingsMenu) {
            SettingsDialog(
                showOnlyFavorites = showOnlyFavorites,
                isBrightSdkOptedIn = isBrightSdkOptedIn,
                playbackQuality = playbackQuality,
                onShowOnlyFavoritesChange = onShowOnlyFavoritesChange,
                onBrightSdkOptInChange = onBrightSdkOptInChange,
                onPlaybackQualityChange = onPlaybackQualityChange,
                onDismiss = { onShowSettingsMenuChange(false) }
            )
        }
    }
}
