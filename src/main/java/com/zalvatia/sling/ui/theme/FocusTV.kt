/*
 * Wraps content in a Material 3 theme built from a fixed dark scheme and, outside edit mode, sets
 * the host window to draw edge to edge behind transparent system bars. The palette feeds the
 * scheme, which MaterialTheme then provides to the content.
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

// --- Color palette ---
private val FocusBlue = Color(0xFF4F7CF3)
private val FocusLightBlue = Color(0xFF7F9CF6)
private val FocusBackground = Color(0xFF000000) // Pure black
private val FocusTextColor = Color(0xFFE5E7EB) // Off-white
private val FocusSurface = Color(0xFF101018) // Dark gray surface

// Dark color scheme
private val DarkColorScheme = darkColorScheme(
    primary = FocusBlue,
    onPrimary = Color.White,
    secondary = FocusLightBlue,
    onSecondary = Color.White,
    background = FocusBackground,
    onBackground = FocusTextColor,
    surface = FocusSurface,
    onSurface = FocusTextColor
)
@Composable
fun FocusTV(
    content: @Composable () -> Unit
) {

    val colorScheme = DarkColorScheme
    val view = LocalView.current
    // The window setup is skipped in edit mode. Outside it, the cast below needs the view's
    // context to be an Activity, or it throws ClassCastException.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so these window settings are
        // reapplied on each recomposition, not just once.
        SideEffect {
            val window = (view.context as Activity).window

            // Make the system bars transparent and let the content draw behind them
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.Transparent.toArgb()
            // With false, content is laid out under the status and navigation bars, so screens
            // must handle insets themselves.
            WindowCompat.setDecorFitsSystemWindows(window, false)

            // Keep the system icons (clock, battery) light
            val insetsController = WindowCompat.getInsetsController(window, view)
            insetsController.isAppearanceLightStatusBars = false
            insetsController.isAppearanceLightNavigationBars = false
        }
    }

    // No typography is passed, so this theme uses the Material default type rather than
    // AppTypography.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
