/*
 * Waits three seconds, then makes the pending channel current if it differs and hides the
 * switcher. If the coroutine is cancelled during the delay, neither happens.
 */
package com.zalvatia.sling.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ChannelSwitcherAutoHide(
    private val pendingChannelIndex: MutableIntState,
    private val currentChannelIndex: MutableIntState,
    private val showChannelSwitcher: MutableState<Boolean>,
) {
    // After a pause, commit the pending channel selection and hide the switcher.
    suspend fun hideAfterDelay() {
        delay(3000)
        if (pendingChannelIndex.intValue != currentChannelIndex.intValue) {
            currentChannelIndex.intValue = pendingChannelIndex.intValue
        }
        showChannelSwitcher.value = false
    }
}
