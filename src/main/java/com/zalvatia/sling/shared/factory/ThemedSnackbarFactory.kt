package com.zalvatia.sling.shared.factory

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Provides a factory function or "snackbar factory" that creates a
 * Material3 Snackbar with a theme-based style and border.
 *
 * Usage:
 * ```
 * SnackbarHost(
 *     hostState = snackbarHostState,
 *     snackbar = themedSnackbarLambda
 * )
 * ```
 */
val themedSnackbarLambda: @Composable (SnackbarData) -> Unit = { snackbarData ->
    Snackbar(
        snackbarData = snackbarData,
        modifier = Modifier
            .padding(12.dp)
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                shape = RoundedCornerShape(12.dp)
            ),
        shape = RoundedCornerShape(12.dp),
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurface,
        actionColor = MaterialTheme.colorScheme.primary,
        dismissActionContentColor = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
