/*
 * Defines two CustomColors sets and a static CompositionLocal that falls back to lightCustomColors
 * without a provider. Because it is static, changing the provided value recomposes the whole
 * subtree under the provider.
 */
package com.zalvatia.sling.ui.theme

import android.annotation.SuppressLint
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val lightCustomColors = CustomColors(
    background = Color(0xFF121212),
    accent = Color(0xFF8A2BE2),
    accentHighlight = Color(0xFF00BFFF)
)

val darkCustomColors = CustomColors(
    background = Color(0xFF121212),
    accent = Color(0xFF8A2BE2),
    accentHighlight = Color(0xFF00BFFF)
)

// Create the CompositionLocal
@SuppressLint("CompositionLocalNaming")
val LocalCustomColors = staticCompositionLocalOf { lightCustomColors }
