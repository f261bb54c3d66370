/*
 * Removes the wrapped back callback when the Compose effect holding it is disposed.
 */
package com.zalvatia.sling.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class BackCallbackDisposable(
    private val callback: ScreenBackCallback,
) : DisposableEffectResult {
    override fun dispose() {
        callback.remove()
    }
}
