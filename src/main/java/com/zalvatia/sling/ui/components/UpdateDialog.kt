/*
 * Shows a modal dialog announcing an update, with its version name and changelog, and a progress
 * bar while a download runs. The caller owns all state: it passes downloadProgress as a fraction
 * during a download. While that value is set, the dialog disables both buttons, ignores outside
 * dismissal, changes its title and draws the bar. Update hands the same UpdateInfo back through
 * onUpdateClick, while Later and outside dismissal call onDismiss.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.data.model.UpdateInfo
import com.zalvatia.sling.ui.theme.FocusTVTheme

@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    onUpdateClick: (UpdateInfo) -> Unit,
    onDismiss: () -> Unit,
    // null while no download is running
    downloadProgress: Float? = null,
    modifier: Modifier = Modifier
) {
    // Any non-null value counts as downloading, even 0f, which is 0%; progress only falls back to
    // 0f so the bar always has a width.
    val isDownloading = downloadProgress != null
    val progress = downloadProgress ?: 0f

    // Back presses and taps outside are forwarded only when idle, so a running download cannot be
    // closed from here.
    AlertDialog(
        onDismissRequest = { if (!isDownloading) onDismiss() },
        confirmButton = {
            Button(
                onClick = {
                    onUpdateClick(updateInfo)
                },
                enabled = !isDownloading
            ) { Text("Update") }
        },
        dismissButton = {
            Button(
                onClick = onDismiss,
                enabled = !isDownloading
            ) { Text("Later") }
        },
        title = { Text(if (isDownloading) "Downloading Update..." else "Update Available") },
        text = {
            Column {
                Text(
                    "A new version (${updateInfo.versionName}) is available. " +
                            "Please update to continue.\n\n" +
                            "Changes:\n${updateInfo.changelog}"
                )
                if (isDownloading) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The grey rounded track spans the full width, and clipping keeps the inner
                    // fill inside its rounded ends.
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(12.dp)
                            .background(Color.Gray, shape = CircleShape)
                            .clip(CircleShape)
                    ) {
                        // The fill takes the progress fraction of the track width, so 0.25 fills a
                        // quarter; the caller should keep the value between 0 and 1.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(progress)
                                .height(12.dp)
                                .background(Color(0xFF4285F4))
                        )
                    }
                }
            }
        },
        modifier = modifier
    )
}


@Preview
@Composable
private fun UpdateDialogPreview() {
    FocusTVTheme {
        // downloadProgress is left at null, so the preview shows the idle state with both buttons
        // enabled.
        UpdateDialog(
            updateInfo = UpdateInfo(
                versionCode = 11,
                versionName = "1.1.0",
                changelog = "- New features and improvements.",
                url = "https://updates.example/sling/sling-1.1.0-release.apk"
            ),
            onUpdateClick = { },
            onDismiss = { }
        )
    }
}
