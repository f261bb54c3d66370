/*
 * Turns the end of the intro video into a one-way navigation signal: a coroutine waits half a
 * second, then sets a flag that the UI observes.
 */
package com.zalvatia.sling.feature.intro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class IntroViewModel : ViewModel() {

    private val _shouldNavigateToMain = MutableStateFlow(false)
    val shouldNavigateToMain: StateFlow<Boolean> = _shouldNavigateToMain.asStateFlow()

    fun onVideoEnded() {
        // Add a small delay before navigation
        navigateToMainWithDelay()
    }

    /**
     * Introduces a short delay before triggering navigation.
     */
    private fun navigateToMainWithDelay() {
        // This runs in viewModelScope, so if the ViewModel is cleared within the wait, the flag is
        // never set.
        viewModelScope.launch {
            delay(500) // 500ms delay
            _shouldNavigateToMain.value = true
        }
    }
}
