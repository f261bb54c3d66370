/*
 * Provides a theme that pairs a dark Material 3 scheme with AppTypography and colors the status
 * bar to match the scheme's background. The public colors can be reused elsewhere. The private
 * scheme maps them to Material roles, and background and surface share one value.
 */
package com.zalvatia.sling.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val DarkBackground = Color(0xFF000000)
val TextPrimary = Color(0xFFE5E7EB)
val TextSecondary = Color(0xFF9CA3AF)
val BluePrimary = Color(0xFF3B82F6)
val BlueHighlight = Color(0xFF4F7CF3)
val BlueGlow = Color(0x994F7CF3)

private val DarkColorScheme = darkColorScheme(
    primary = BluePrimary,
    onPrimary = Color.White,
    secondary = BlueHighlight,
    tertiary = BlueGlow,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkBackground,
    onSurface = TextPrimary
)

@Composable
fun FocusTVTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            // Only the status bar is recolored, and it is set to the scheme's background rather
            // than transparent. The navigation bar and the window insets are left as they are.
            window.statusBarColor = DarkColorScheme.background.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = AppTypography,
        content = content
    )
}
