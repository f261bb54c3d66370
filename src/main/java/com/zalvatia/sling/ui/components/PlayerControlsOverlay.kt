/*
 * Draws a full-size box with a dark scrim and three groups of controls: a top bar with back,
 * title, favourite and settings; a centre row with rewind, play/pause and fast-forward; and a
 * subtitle toggle in the bottom-end corner. It holds no state of its own. Each icon is chosen from
 * the flags passed in, and each click only calls the matching callback, so the caller owns the
 * state and must pass new values for an icon to change.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.SubtitlesOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.data.model.Channel

/**
 * Controls drawn over the player: the play/pause button follows isPlaying (the player screen sets
 * it from the player's isPlaying after each toggle) and the subtitle button areSubtitlesEnabled.
 */
@Composable
fun PlayerControlsOverlay(
    channel: Channel,
    isFavorite: Boolean,
    areSubtitlesEnabled: Boolean,
    isPlaying: Boolean,
    isBrightSdkOptedIn: Boolean,
    onBack: () -> Unit,
    onFavoriteToggle: () -> Unit,
    onMoreClick: () -> Unit,
    onRewind: () -> Unit,
    onPlayPause: () -> Unit,
    onForward: () -> Unit,
    onSubtitlesToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The scrim is drawn behind the children, so it darkens the video at 40% black while the white
    // icons on top stay fully opaque.
    Box(modifier = modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp).align(Alignment.TopStart),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = playerBackIcon)
            // weight(1f) gives the title all the width the fixed-size buttons leave over, which
            // pushes the favourite and settings buttons to the right edge.
            Text(channel.title, color = Color.White, modifier = Modifier.weight(1f))
            IconButton(onClick = onFavoriteToggle) {
                // The icon is a filled heart for a favourite and an outline otherwise, and the
                // content description changes with it, so screen readers also hear the state.
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (isFavorite) "Favorite" else "Not Favorite",
                    tint = Color.White
                )
            }
            IconButton(onClick = onMoreClick, content = playerSettingsIcon)
        }
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(32.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three centre buttons get 64dp touch targets, and the play/pause icon inside is
            // set to 48dp, larger than the 24dp Material default that the other icons keep.
            IconButton(onClick = onRewind, modifier = Modifier.size(64.dp), content = playerRewindIcon)
            IconButton(onClick = onPlayPause, modifier = Modifier.size(64.dp)) {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    tint = Color.White,
                    modifier = Modifier.size(48.dp)
                )
            }
            IconButton(onClick = onForward, modifier = Modifier.size(64.dp), content = playerFastForwardIcon)
        }
        // Modifier order matters here: align places the button at the bottom end first, and
        // padding then insets it 16dp from those edges.
        IconButton(onClick = onSubtitlesToggle, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
            // Like the heart, the subtitle icon and its description both follow the flag, so the
            // button shows the current state rather than the action it will take.
            Icon(
                imageVector = if (areSubtitlesEnabled) Icons.Filled.Subtitles else Icons.Filled.SubtitlesOff,
                contentDescription = if (areSubtitlesEnabled) "Subtitles on" else "Subtitles off",
                tint = Color.White
            )
        }
    }
}
