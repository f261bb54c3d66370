/*
 * Builds one ExoPlayer for the life of the composition, loads the raw intro resource into it and
 * starts playback as soon as it is prepared. A listener added in a DisposableEffect calls the
 * callback when the clip reaches the ended state. The same effect releases the player when the
 * screen leaves composition, and the AndroidView only hosts it.
 */
package com.zalvatia.sling.feature.intro

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.zalvatia.sling.R

/**
 * Plays the intro clip once, full screen and without controls, and reports when it has ended.
 */
@Composable
fun VideoPlayerScreen(onVideoEnded: () -> Unit) {
    val context = LocalContext.current
    // rememberUpdatedState lets the listener call the newest onVideoEnded without being
    // re-registered when the caller passes a new lambda.
    val currentOnVideoEnded by rememberUpdatedState(onVideoEnded)

    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.intro)))
            playWhenReady = true
            prepare()
        }
    }

    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) currentOnVideoEnded()
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

    AndroidView(
        factory = { PlayerView(it).apply { useController = false; player = exoPlayer } },
        modifier = Modifier.fillMaxSize()
    )
}
