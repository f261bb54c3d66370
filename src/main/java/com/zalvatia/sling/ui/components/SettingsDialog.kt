/*
 * Draws a settings dialog with two switch rows, a Learn more button and a pair of quality chips,
 * and keeps no state of its own. Every shown value arrives as a parameter and every change leaves
 * through a callback, so the dialog only updates when the caller passes the new value back in.
 * Dismissing from outside and the Close button both end in onDismiss.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Playback quality is one of "Adaptive" and "Best". Learn more asks for the opt-in, which shows
 * the consent screen again.
 */
@Composable
fun SettingsDialog(
    showOnlyFavorites: Boolean,
    isBrightSdkOptedIn: Boolean,
    playbackQuality: String,
    onShowOnlyFavoritesChange: (Boolean) -> Unit,
    onBrightSdkOptInChange: (Boolean) -> Unit,
    onPlaybackQualityChange: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Back press or a tap outside calls onDismissRequest, which shares onDismiss with the Close
    // button, so the caller cannot tell the two apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = settingsDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SettingsSwitch("Show only favorites", showOnlyFavorites, onShowOnlyFavoritesChange)
                SettingsSwitch("BrightSDK opt-in", isBrightSdkOptedIn, onBrightSdkOptInChange)
                TextButton(onClick = { onBrightSdkOptInChange(true) }, content = settingsLearnMoreButtonLabel)
                Text("Playback quality")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is selected only on an exact string match, so a value such as
                    // "adaptive" in lower case leaves both chips unselected.
                    listOf("Adaptive", "Best").forEach { quality ->
                        FilterChip(
                            selected = playbackQuality == quality,
                            onClick = { onPlaybackQualityChange(quality) },
                            label = { Text(quality) }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = settingsCloseButtonLabel)
        }
    )
}

/**
 * The whole row toggles, so the label can be clicked as well as the switch.
 */
@Composable
private fun SettingsSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable gives the row one semantics node with the Switch role and calls onCheckedChange
    // with the negated value, e.g. false when checked is true.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label the leftover width, which pushes the switch to the row's end.
        Text(label, modifier = Modifier.weight(1f))
        // A null handler makes the switch display-only, so a tap on it is handled once, by the
        // row.
        Switch(checked = checked, onCheckedChange = null)
    }
}
