/*
 * Draws a vertical column of channel logo cards that wraps around endlessly, enlarging the focused
 * channel and outlining the current one. The list is virtual: Int.MAX_VALUE items map onto the
 * real channels by modulo, and it starts near the middle so it can scroll either way. When the
 * focused channel changes, an effect scrolls to the nearest virtual copy of it, going whichever
 * way round is shorter. Focus and current selection come from the caller, and a tapped card is
 * reported back as a channel index.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalvatia.sling.data.model.Channel
import kotlinx.coroutines.launch

@Composable
fun ChannelSwitcher(
    channels: List<Channel>,
    currentIndex: Int,
    focusedIndex: Int,
    onChannelSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemHeight: Dp = 96.dp
) {

    val channelCount = channels.size
    // Returning here keeps every later modulo by channelCount from dividing by zero.
    if (channelCount == 0) return

    val focusedChannel = channels.getOrNull(focusedIndex)
    val currentChannel = channels.getOrNull(currentIndex)

    val focusedRealIndex =
        remember(channels, focusedChannel) {
            // indexOf returns the first equal entry, so with duplicate channels this can differ
            // from focusedIndex; it is -1 only when focusedIndex is out of range.
            focusedChannel?.let(channels::indexOf) ?: -1
        }

    // Start in the middle of the virtual list, aligned to a multiple of the channel count,
    // so the list can scroll endlessly in both directions.
    val startIndex = 1_073_741_823 - (1_073_741_823 % channelCount)
    val safeRealIndex = if (focusedRealIndex == -1) 0 else focusedRealIndex

    // The initial index is read only on first composition; later focus changes reach the list
    // through the effect below.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = startIndex + safeRealIndex
    )

    val coroutineScope = rememberCoroutineScope()
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // The same padding is applied at top and bottom so the first visible item sits in the screen
    // centre. For example, an 800dp screen with 96dp items gives 352dp.
    val topPadding = (screenHeight / 2) - (itemHeight / 2)

    /* ---------------- smooth circular scroll ---------------- */

    LaunchedEffect(focusedRealIndex) {
        if (focusedRealIndex == -1) return@LaunchedEffect

        coroutineScope.launch {
            val currentVirtual = listState.firstVisibleItemIndex
            // For example, with 5 channels, virtual index 1073741820 maps to real index 0.
            val currentReal = currentVirtual % channelCount

            if (currentReal != focusedRealIndex) {

                // Adding channelCount before the modulo keeps the left operand non-negative. With
                // 5 channels, currentReal 4 and focus 1, forward is (1-4+5)%5 = 2 and backward is
                // (4-1+5)%5 = 3.
                val forwardSteps =
                    (focusedRealIndex - currentReal + channelCount) % channelCount
                val backwardSteps =
                    (currentReal - focusedRealIndex + channelCount) % channelCount

                val targetVirtualIndex =
                    if (forwardSteps <= backwardSteps)
                        currentVirtual + forwardSteps
                    else
                        currentVirtual - backwardSteps

                // The target becomes the first visible item, which the content padding places in
                // the centre.
                listState.animateScrollToItem(targetVirtualIndex)
            }
        }
    }

    /* ---------------- ui ---------------- */

    LazyColumn(
        modifier = modifier
            .focusable()
            .clip(RectangleShape),
        state = listState,
        contentPadding = PaddingValues(vertical = topPadding),
    ) {

        items(Int.MAX_VALUE) { virtualIndex ->

            val realIndex = virtualIndex % channelCount
            val channel = channels[realIndex]

            // Equality rather than index is compared, so every virtual copy and any equal
            // duplicate is highlighted.
            val isFocused = channel == focusedChannel
            val isCurrent = channel == currentChannel

            val itemScale by animateFloatAsState(
                targetValue = if (isFocused) 1.4f else 1f,
                label = "scale"
            )

            val logoAlpha by animateFloatAsState(
                targetValue = if (isFocused) 1f else 0.6f,
                label = "alpha"
            )

            Card(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .height(itemHeight)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .scale(itemScale)
                    .clickable {
                        // The channel's first index is sent rather than realIndex, so a tapped
                        // duplicate reports its first occurrence.
                        val newRealIndex = channels.indexOf(channel)
                        if (newRealIndex != -1) {
                            onChannelSelected(newRealIndex)
                        }
                    },
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                border = when {
                    // The focus border takes precedence when a channel is both focused and
                    // current.
                    isFocused -> BorderStroke(2.dp, Color.White)
                    isCurrent -> BorderStroke(1.dp, Color.Gray)
                    else -> null
                }
            ) {

                // The tint paints the logo a flat white at logoAlpha, so unfocused logos appear
                // dimmed.
                AsyncImage(
                    model = channel.logo,
                    contentDescription = channel.title,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(
                        Color.White.copy(alpha = logoAlpha)
                    )
                )
            }
        }
    }
}
