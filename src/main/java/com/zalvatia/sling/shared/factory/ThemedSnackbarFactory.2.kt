package com.zalvatia.sling.shared.factory

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.zalvatia.sling.shared.manager.SnackbarManager
import kotlinx.coroutines.flow.collectLatest

@Composable
fun ThemedSnackbarFactory(
    snackbarHostState: SnackbarHostState
) {
    // Keyed on Unit so collection starts once when the host enters composition and stops when it
    // leaves.
    LaunchedEffect(Unit) {
        // collectLatest cancels a snackbar still on screen when a newer request arrives, so the
        // newest replaces it.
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
        snackbar = { snackbarData ->
            Snackbar(snackbarData = snackbarData)
        }
    )
}
