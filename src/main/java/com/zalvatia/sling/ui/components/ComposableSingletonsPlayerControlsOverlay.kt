/*
 * Defines the icon lambdas for the player controls overlay: back, settings, rewind and fast
 * forward, each drawn from the Material icon set and tinted white. The back arrow uses the
 * auto-mirrored variant, which flips horizontally in right-to-left layouts.
 */
@file:Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:function-naming")

package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The contentDescription string is what accessibility services read aloud, so each control keeps a
 * spoken name even though it shows no text.
 */
internal val playerBackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
}
internal val playerSettingsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Settings, contentDescription = "Settings", tint = Color.White)
}
/**
 * Rewind and fast forward are sized to 48dp, while back and settings keep the default size of
 * Icon.
 */
internal val playerRewindIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.FastRewind, contentDescription = "Rewind", tint = Color.White, modifier = Modifier.size(48.dp))
}
internal val playerFastForwardIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.FastForward, contentDescription = "Fast Forward", tint = Color.White, modifier = Modifier.size(48.dp))
}
