/*
 * Three player screen states: loading, success carrying stream auth data, or an error message.
 */
package com.zalvatia.sling.ui.model

import com.zalvatia.sling.data.model.StreamAuthResponse

sealed class VideoPlayerUiState {
    object Loading : VideoPlayerUiState()
    data class Success(val streamInfo: StreamAuthResponse) : VideoPlayerUiState()
    data class Error(val message: String) : VideoPlayerUiState()
}
