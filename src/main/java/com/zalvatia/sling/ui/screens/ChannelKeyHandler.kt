/*
 * Turns a Compose key event into channel-switcher actions for a video player, returning true when
 * the key is consumed. Only key-down events are handled, and without the opt-in flag every
 * key-down shows a toast and is swallowed. Up and down open the switcher and move the pending
 * index with wraparound, while left closes the switcher or seeks back. The index, channel list and
 * switcher visibility are fixed at construction, so they stay stale until a new instance is built.
 */
package com.zalvatia.sling.ui.screens

import android.content.Context
import android.view.KeyEvent as NativeKeyEvent
import android.widget.Toast
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatia.sling.data.model.Channel

class ChannelKeyHandler(
    private val isBrightSdkOptedIn: Boolean,
    private val context: Context,
    private val onShowChannelSwitcherChange: (Boolean) -> Unit,
    private val onPendingChannelIndexChange: (Int) -> Unit,
    private val pendingChannelIndex: Int,
    private val channels: List<Channel>,
    private val showChannelSwitcher: Boolean,
    private val player: ExoPlayer?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        if (native.action != NativeKeyEvent.ACTION_DOWN) return false
        if (!isBrightSdkOptedIn) {
            Toast.makeText(context, "While not opted-in to BrightSDK, controls have been disabled.", Toast.LENGTH_SHORT).show()
            return true
        }
        return when (native.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_UP -> {
                onShowChannelSwitcherChange(true)
                // Adding channels.size before the modulo keeps the result non-negative, so with 5
                // channels a pending index of 0 becomes (0 - 1 + 5) % 5 = 4.
                if (channels.isNotEmpty()) onPendingChannelIndexChange((pendingChannelIndex - 1 + channels.size) % channels.size)
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                onShowChannelSwitcherChange(true)
                if (channels.isNotEmpty()) onPendingChannelIndexChange((pendingChannelIndex + 1) % channels.size)
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                when {
                    showChannelSwitcher -> onShowChannelSwitcherChange(false)
                    else -> player?.seekBack()
                }
                true
            }
            else -> false
        }
    }
}
