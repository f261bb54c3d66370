/*
 * Defines reusable composable lambdas for the install-permission rationale dialog. They cover the
 * grant and cancel button labels as RowScope content, the title and body text, and a sample that
 * shows PermissionRationaleDialog with empty callbacks.
 */
@file:Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:function-naming")

package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val permissionGrantButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Grant Permission")
}
internal val permissionCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}
internal val permissionDialogTitle: @Composable () -> Unit = {
    Text("Permission Required")
}
/**
 * trimIndent removes the shared leading indentation and the blank first and last lines, so the
 * numbered steps render flush left.
 */
internal val permissionDialogText: @Composable () -> Unit = {
    Text(
        text =
            """
            To install app updates directly, please grant permission to install from this source.

            1. Tap 'Grant Permission'.
            2. Find this app on the next screen.
            3. Enable the 'Allow from this source' toggle.
            4. Press the back button to return.
            """.trimIndent(),
    )
}
internal val permissionDialogSample: @Composable () -> Unit = {
    PermissionRationaleDialog(onGrantPermission = {}, onDismiss = {})
}
