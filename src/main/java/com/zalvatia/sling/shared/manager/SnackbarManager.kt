package com.zalvatia.sling.shared.manager

import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object SnackbarManager {
    /**
     * No replay or buffer: requests emitted while no host collects are lost.
     */
    private val _requests = MutableSharedFlow<SnackbarRequest>()
    val requests = _requests.asSharedFlow()

    // The outcome of the shown snackbar is not tracked; callers always get Dismissed.
    suspend fun show(request: SnackbarRequest): SnackbarResult {
        // Suspends until the collector receives the request.
        _requests.emit(request)

        return SnackbarResult.Dismissed
    }
}
