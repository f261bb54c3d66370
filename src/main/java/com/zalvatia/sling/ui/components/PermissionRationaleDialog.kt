/*
 * Shows a Material 3 alert dialog asking the user to grant a permission, handing both button
 * presses back to the caller through callbacks, plus a preview that renders it inside the app
 * theme.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.zalvatia.sling.ui.theme.FocusTVTheme

/**
 * Displays a dialog explaining why a permission is needed, with buttons to grant it or dismiss.
 */
@Composable
fun PermissionRationaleDialog(
    onGrantPermission: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Access colors from the active theme
    val containerColor = MaterialTheme.colorScheme.surface
    // These colors go into the dialog's content-color slots, so the title and body Text calls need
    // no color of their own.
    val titleColor = MaterialTheme.colorScheme.onSurface
    val textColor = MaterialTheme.colorScheme.onSurfaceVariant

    // Back presses and taps outside call onDismiss, the same callback as the Dismiss button, so
    // callers see both as one outcome.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onGrantPermission) {
                // Only this label sets a color explicitly; the Dismiss label takes its Button's
                // content color.
                Text(
                    text = "Grant Permission",
                    color = MaterialTheme.colorScheme.onPrimary
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            Button(onClick = onDismiss) {
                Text(text = "Dismiss")
            }
        },
        title = {
            Text(
                text = "Permission Required",
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Text(
                text = "This permission is required for the app to work properly.",
                style = MaterialTheme.typography.bodyMedium
            )
        },
        containerColor = containerColor,
        titleContentColor = titleColor,
        textContentColor = textColor
    )
}

@Preview
@Composable
private fun PermissionRationaleDialogPreview() {
    // Without the theme wrapper, MaterialTheme reads would resolve to Material defaults rather
    // than the app's scheme.
    FocusTVTheme {
        PermissionRationaleDialog(
            onGrantPermission = {},
            onDismiss = {}
        )
    }
}
