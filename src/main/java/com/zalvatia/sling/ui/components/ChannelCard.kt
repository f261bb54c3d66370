/*
 * Draws a 120dp tile for one channel, with its logo tinted white, a heart at the top-right showing
 * favourite status and a play badge at the bottom-right while it is playing. Focus is read from a
 * shared interaction source, and it drives both the tile colour and a spring scale on the logo. A
 * click calls onClick and a long press calls onFavoriteToggle. The card keeps no state but focus,
 * so the caller owns isPlaying and isFavorite and must pass new values to change them.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalvatia.sling.data.model.Channel

@Composable
fun ChannelCard(
    channel: Channel,
    isPlaying: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onFavoriteToggle: () -> Unit
) {
    // This is remembered so it survives recomposition. The same instance must go to the clickable,
    // whose focus target the D-pad reaches first, and to focusable, or isFocused never changes.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading this through the delegate makes the card recompose on each focus gain or loss, which
    // retargets the scale and recolours the tile.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Medium-bouncy damping is below critical, so the logo overshoots a little past 1.15 before it
    // settles, and again below 1.0 on the way back.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.15f else 1.0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy
        )
    )

    // The branches are checked in order, so a tile that is both playing and focused keeps the
    // playing colour and shows focus only through the logo scale.
    val backgroundColor = when {
        isPlaying -> Color(0xFF6366F1) // Indigo for playing
        isFocused -> Color(0xFF4F46E5) // Darker indigo for focused
        else -> Color(0x4D1F2937) // Semi-transparent dark gray
    }

    // Background and padding come after the input modifiers, so the whole 120dp square takes
    // clicks while the content sits in the inner 104dp.
    Box(
        modifier = Modifier
            .size(120.dp)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
                onLongClick = onFavoriteToggle
            )
            .focusable(interactionSource = interactionSource)
            .background(backgroundColor, RoundedCornerShape(12.dp))
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Channel Logo
        AsyncImage(
            model = channel.logo,
            contentDescription = channel.title,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The scale acts only when drawing, about the centre, so layout and the icons
                    // stay put: 104dp times 1.15 is about 120dp, which nearly fills the tile.
                    scaleX = scale
                    scaleY = scale
                },
            colorFilter = ColorFilter.tint(Color.White)
        )

        // Favorite indicator
        if (isFavorite) {
            Icon(
                imageVector = Icons.Filled.Favorite,
                contentDescription = "Favorite",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(16.dp),
                tint = Color.White
            )
        } else {
            Icon(
                imageVector = Icons.Filled.FavoriteBorder,
                contentDescription = "Not Favorite",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(16.dp),
                tint = Color.White
            )
        }

        // Playing indicator
        if (isPlaying) {
            // The badge uses the same indigo as a playing tile's background.
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = "Playing",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(16.dp)
                    .background(Color(0xFF6366F1), RoundedCornerShape(4.dp))
                    .padding(2.dp),
                tint = Color.White
            )
        }
    }
}
