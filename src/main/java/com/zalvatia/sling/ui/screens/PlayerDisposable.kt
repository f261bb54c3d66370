/*
 * On disposal, stops lifecycle observation, releases the player if there is one, and logs the
 * release. The observer is removed before the player is released.
 */
package com.zalvatia.sling.ui.screens

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        player?.release()
        Log.d("VideoPlayerUI", "Player released")
    }
}
