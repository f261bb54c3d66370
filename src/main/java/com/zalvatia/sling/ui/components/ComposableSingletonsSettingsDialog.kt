/*
 * Defines the composable lambdas for the settings dialog: its title, plus the Close and Learn more
 * button labels as RowScope content.
 */
@file:Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:function-naming")

package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val settingsCloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Close", color = Color(0xFF6366F1))
}
internal val settingsDialogTitle: @Composable () -> Unit = {
    Text("Settings")
}
/**
 * Uses the same color value as the Close label, so change both together to keep them matching.
 */
internal val settingsLearnMoreButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Learn more",
        color = Color(
            0xFF6366F1,
        ),
    )
}
