package com.zalvatia.sling.ui

import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.data.model.UpdateInfo

/**
 * Consolidated data class to hold all UI state for the main screen.
 */
data class MainUiState(
    val isLoading: Boolean = true,
    val visibleChannels: List<Channel> = emptyList(),
    val favoriteChannels: Set<String> = emptySet(),
    val showOnlyFavorites: Boolean = false,
    val selectedChannel: Channel? = null,
    val isSettingsVisible: Boolean = false,
    val updateInfo: UpdateInfo? = null,
    val downloadProgress: Float? = null,
    val showInstallPermissionDialog: Boolean = false,
    val showBrightSdkConsent: Boolean = false,
    val isBrightSdkOptedIn: Boolean = true,
    val searchText: String = "",
    val selectedCategory: String = "All",
    val playbackQuality: String = "Adaptive"
)
