/*
 * Back handler that closes the channel switcher first, then the settings menu, and calls onBack
 * only when neither is open. It is enabled from construction.
 */
package com.zalvatia.sling.ui.screens

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.MutableState

class ScreenBackCallback(
    private val onBack: () -> Unit,
    private val showChannelSwitcher: MutableState<Boolean>,
    private val showSettingsMenu: MutableState<Boolean>,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            showChannelSwitcher.value -> showChannelSwitcher.value = false
            showSettingsMenu.value -> showSettingsMenu.value = false
            else -> onBack()
        }
    }
}
