/*
 * Shows app-wide snackbars. ThemedSnackbarFactory collects requests from SnackbarManager and
 * passes each one to the given SnackbarHostState. The host then draws them through
 * themedSnackbarLambda, which gives them a rounded, bordered Material3 style from the current
 * color scheme. The collector and the host share one state object, so messages appear on the host
 * of the state passed in.
 */
package com.zalvatia.sling.shared.factory

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.shared.manager.SnackbarManager
import kotlinx.coroutines.flow.collectLatest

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

@Composable
fun ThemedSnackbarFactory(
    snackbarHostState: SnackbarHostState
) {
    // Keyed on Unit, this collector starts once when the composable enters composition and stops
    // when it leaves. It keeps the first snackbarHostState even if a different one is passed
    // later.
    LaunchedEffect(Unit) {
        // collectLatest cancels a showSnackbar that is still waiting when a newer request arrives,
        // so the visible snackbar is replaced rather than queued.
        SnackbarManager.requests.collectLatest { request ->
            snackbarHostState.showSnackbar(
                message = request.message,
                actionLabel = request.actionLabel,
                duration = request.duration,
                withDismissAction = request.withDismissAction
            )
        }
    }

    SnackbarHost(
        hostState = snackbarHostState,
        snackbar = themedSnackbarLambda
    )
}
