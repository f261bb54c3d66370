/*
 * Maps vertical drags on a pointer input scope to channel-switcher moves. Without the opt-in flag,
 * each drag start only shows a toast. Otherwise a drag start opens the switcher and resets the
 * accumulated distance. Each drag event adds its upward movement and steps the pending index once
 * for every whole step crossed, with wraparound. The index is read through a State on each step
 * instead of being fixed at construction.
 */
package com.zalvatia.sling.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.data.model.Channel
import kotlin.math.abs

class ChannelSwipeHandler(
    private val isBrightSdkOptedIn: Boolean,
    private val context: Context,
    private val onShowChannelSwitcherChange: (Boolean) -> Unit,
    private val channels: List<Channel>,
    private val onPendingChannelIndexChange: (Int) -> Unit,
    private val currentPendingIndex: State<Int>,
) {
    suspend fun handle(scope: PointerInputScope) {
        if (!isBrightSdkOptedIn) {
            scope.detectVerticalDragGestures(
                onDragStart = { Toast.makeText(context, "While not opted-in to BrightSDK, controls have been disabled.", Toast.LENGTH_SHORT).show() },
                onVerticalDrag = { _, _ -> }
            )
            return
        }
        // 96 dp converted to pixels at this screen's density is the base drag distance per
        // channel.
        val thresholdPx = with(scope) { 96.dp.toPx() }
        var accumulatedDrag = 0f
        scope.detectVerticalDragGestures(
            onDragStart = {
                accumulatedDrag = 0f
                onShowChannelSwitcherChange(true)
            },
            onVerticalDrag = { _, dragAmount ->
                // Faster drags use a smaller step, so more channels are skipped per distance.
                val adaptiveDivisor = when {
                    // With thresholdPx at 240, an event moving more than 360 px uses a 48 px step,
                    // one moving more than 120 px uses a 120 px step, and anything smaller uses
                    // 240 px.
                    abs(dragAmount) > 1.5f * thresholdPx -> 5f
                    abs(dragAmount) > 0.5f * thresholdPx -> 2f
                    else -> 1f
                }
                val step = thresholdPx / adaptiveDivisor
                accumulatedDrag -= dragAmount
                while (accumulatedDrag < -step) {
                    if (channels.isNotEmpty()) onPendingChannelIndexChange((currentPendingIndex.value - 1 + channels.size) % channels.size)
                    accumulatedDrag += step
                }
                while (accumulatedDrag > step) {
                    if (channels.isNotEmpty()) onPendingChannelIndexChange((currentPendingIndex.value + 1) % channels.size)
                    accumulatedDrag -= step
                }
            }
        )
    }
}
