package com.zalvatia.sling.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.ui.model.VideoPlayerUiState
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the video player screen, responsible for managing the state of the video UI.
 * It uses a StateFlow to expose the UI state to the UI and skips reloading a channel
 * that is already loading or loaded.
 */
class VideoPlayerViewModel(
    private val repository: SlingRepository
) : ViewModel() {

    companion object {
        private const val TAG = "VideoPlayerViewModel"
    }

    /**
     * Starts as Loading, but the first call still proceeds because the stored channel code is
     * null.
     */
    private val _uiState = MutableStateFlow<VideoPlayerUiState>(VideoPlayerUiState.Loading)
    val uiState: StateFlow<VideoPlayerUiState> = _uiState.asStateFlow()

    /**
     * Observes the user's current video playback quality preference from the repository.
     * This is exposed as a [StateFlow] to be easily consumed by the UI.
     *
     * The flow is configured with `distinctUntilChanged` to prevent unnecessary emissions
     * and `stateIn` to share a single instance of the preference observation.
     */
    val playbackQuality: StateFlow<String> = repository.playbackQuality
        .distinctUntilChanged() // Ensure we only react to actual changes
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            "Adaptive"
        )

    private var currentChannelCode: String? = null
    private var loadJob: Job? = null

    fun loadStreamInfo(channelCode: String) {
        val currentState = _uiState.value
        // Repeat requests for the same channel while Loading or Success do nothing; after an Error
        // the same channel is fetched again.
        if (channelCode == currentChannelCode && (currentState is VideoPlayerUiState.Success || currentState is VideoPlayerUiState.Loading)) {
            return
        }
        // Set before launching so a second call for this channel during the fetch hits the guard
        // above.
        currentChannelCode = channelCode

        _uiState.value = VideoPlayerUiState.Loading
        // A newer channel cancels the older request, so its late answer cannot replace this state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val streamInfo = repository.authenticateStream(channelCode)
                // A null result from the repository is shown as an Error, which lets the same
                // channel be retried.
                if (streamInfo != null) {
                    _uiState.value = VideoPlayerUiState.Success(streamInfo)
                } else {
                    _uiState.value = VideoPlayerUiState.Error("Failed to load stream. Please try another channel.")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // IOException gets a network-specific message; every other exception but a
                // cancellation gets the generic one.
                Log.e(TAG, "Failed to authenticate stream for channel: $channelCode", e)
                // Provide a more specific error message.
                val errorMessage = when (e) {
                    is IOException -> "A network error occurred. Please check your connection and try again."
                    else -> "An unexpected error occurred. Please try again."
                }
                _uiState.value = VideoPlayerUiState.Error(errorMessage)
            }
        }
    }
}
