/*
 * Describes one snackbar message, with no action label, Short duration and no dismiss action
 * unless given.
 */
package com.zalvatia.sling.shared.manager

import androidx.compose.material3.SnackbarDuration

data class SnackbarRequest(
    val message: String,
    val actionLabel: String? = null,
    val duration: SnackbarDuration = SnackbarDuration.Short,
    val withDismissAction: Boolean = false
)
