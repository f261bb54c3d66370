/*
 * Builds one state for the main screen by merging the repository's channel, favorite, filter,
 * category, update and playback-quality flows, the SDK manager's status and the download progress
 * with the view model's own state, and refiltering the channel list on every pass. User actions
 * either write straight into _uiState (search text, navigation, dialogs) or go through the
 * repository or SDK manager in a coroutine, whose flows then feed back into the combine. The
 * combine starts only after fetchAndEmitChannels returns.
 */
package com.zalvatia.sling.ui

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.data.model.UpdateInfo
import com.zalvatia.sling.util.ApkInstaller
import com.zalvatia.sling.util.BrightSdkManager
import com.zalvatia.sling.util.BrightSdkStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MainViewModel(
    application: Application,
    private val brightSdkManager: BrightSdkManager
) : AndroidViewModel(application) {

    /**
     * Property initialisers run in order, so seedManager must exist before the repository, which
     * gets that same instance and this view model's scope.
     */
    private val seedManager = SeedManager(application)
    private val repository = SlingRepository(application, viewModelScope, seedManager)
    private val apkInstaller = ApkInstaller(application)

    /**
     * null is the idle value: both the end of startUpdateDownload and dismissUpdateDialog reset it
     * to null.
     */
    private val _downloadProgress = MutableStateFlow<Float?>(null)
    val downloadProgress: StateFlow<Float?> = _downloadProgress.asStateFlow()

    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            repository.fetchAndEmitChannels()

            val allStateFlows = listOf(
                repository.channels,
                repository.favoriteChannels,
                repository.showOnlyFavorites,
                repository.selectedCategory,
                _uiState,
                repository.updateInfo,
                brightSdkManager.brightSdkStatus,
                _downloadProgress,
                repository.playbackQuality
            )

            // combine over a list hands back values in list order, so indices 0 to 8 must match
            // allStateFlows; for example, repository.updateInfo is read at index 5. Adding a flow
            // means updating both the list and the casts.
            combine(allStateFlows) { results ->
                val allChannels = results[0] as List<Channel>
                val favoriteCodes = results[1] as Set<String>
                val showOnlyFavs = results[2] as Boolean
                val selectedCategory = results[3] as String
                // The current value, not results[4]: a user change that combine has not received
                // yet would otherwise be overwritten by this pass.
                val currentUiState = _uiState.value
                val updateInfo = results[5] as UpdateInfo?
                val bsdkStatus = results[6] as BrightSdkStatus
                val downloadProgress = results[7] as Float?
                val playbackQuality = results[8] as String

                // Filters stack. With showOnlyFavs true, favorites {"a"}, search "news" and
                // category "All", only channel "a" stays, and only if its title contains "news" in
                // any case.
                val filteredChannels = allChannels
                    .filter { !showOnlyFavs || favoriteCodes.contains(it.code) }
                    .filter {
                        currentUiState.searchText.isBlank() || it.title.contains(
                            currentUiState.searchText,
                            ignoreCase = true
                        )
                    }
                    .filter {
                        // "All" turns the genre filter off; any other value must equal the genre
                        // derived from the channel code exactly.
                        selectedCategory == "All" || Channel.getGenreForCode(it.code) == selectedCategory
                    }

                currentUiState.copy(
                    isLoading = false,
                    visibleChannels = filteredChannels,
                    favoriteChannels = favoriteCodes,
                    showOnlyFavorites = showOnlyFavs,
                    updateInfo = updateInfo,
                    downloadProgress = downloadProgress,
                    showBrightSdkConsent = bsdkStatus.needsConsentDialog,
                    isBrightSdkOptedIn = bsdkStatus.isOptedIn,
                    searchText = currentUiState.searchText,
                    selectedCategory = selectedCategory,
                    playbackQuality = playbackQuality
                )
            }.collect { newState ->
                // Handle side effects based on state changes.
                if (_uiState.value.isBrightSdkOptedIn != newState.isBrightSdkOptedIn) {
                    // The repository write runs in its own coroutine so collection is not held up.
                    // The comparison is against the last state this collector stored.
                    viewModelScope.launch {
                        repository.setBrightSdkOptIn(newState.isBrightSdkOptedIn)
                        // If user opts out, automatically turn off the favorites filter.
                        if (!newState.isBrightSdkOptedIn) {
                            repository.setShowOnlyFavorites(false)
                        }
                    }
                }
                // _uiState is itself a combine input, so this write starts another pass. StateFlow
                // skips values equal to the current one, so the passes stop once a pass produces
                // an identical copy.
                _uiState.value = newState
            }
        }
    }

    fun setPlaybackQuality(quality: String) {
        viewModelScope.launch {
            repository.setPlaybackQuality(quality)
        }
    }

    fun startUpdateDownload(updateInfo: UpdateInfo) {
        viewModelScope.launch {
            // Every progress value from the installer is published as it arrives, and the flow is
            // cleared once downloadAndInstall returns.
            apkInstaller.downloadAndInstall(updateInfo) { progress ->
                _downloadProgress.value = progress
            }
            _downloadProgress.value = null
        }
    }

    fun updateDownloadProgress(progress: Float?) {
        _downloadProgress.value = progress
    }

    // Grid scroll position preservation
    val gridScrollState = mutableStateOf(0 to 0)

    // Search and Filter methods
    fun onSearchTextChanged(text: String) {
        // Search text is kept only in _uiState. The combine reads it through _uiState.value and
        // refilters when this write reaches it.
        _uiState.value = _uiState.value.copy(searchText = text)
    }

    fun onCategorySelected(category: String) {
        viewModelScope.launch {
            repository.setSelectedCategory(category)
        }
    }

    fun saveGridState(index: Int, offset: Int) {
        gridScrollState.value = index to offset
    }

    // Navigation methods
    fun selectChannel(channel: Channel) {
        _uiState.value = _uiState.value.copy(selectedChannel = channel)
    }

    fun exitPlayer() {
        _uiState.value = _uiState.value.copy(selectedChannel = null)
    }

    fun navigateToSettings() {
        _uiState.value = _uiState.value.copy(isSettingsVisible = true)
    }

    fun exitSettings() {
        _uiState.value = _uiState.value.copy(isSettingsVisible = false)
    }

    fun toggleFavorite(channelCode: String) {
        viewModelScope.launch {
            repository.toggleFavorite(channelCode)
        }
    }

    fun setShowOnlyFavorites(show: Boolean) {
        viewModelScope.launch {
            repository.setShowOnlyFavorites(show)
        }
    }

    fun setBrightSdkOptIn(isOptedIn: Boolean) {
        viewModelScope.launch {
            // The resulting brightSdkStatus change flows through the combine, where the collector
            // persists the opt-in and, on opt-out, clears the favorites filter.
            brightSdkManager.toggleOptInStatus(isOptedIn)
        }
    }

    /**
     * Called from the UI when the user makes a choice in the consent dialog.
     */
    fun handleBrightSdkConsent(wasGiven: Boolean) {
        // Hiding the dialog here is immediate, but later combine passes set showBrightSdkConsent
        // again from bsdkStatus.needsConsentDialog.
        brightSdkManager.handleConsentDecision(wasGiven)
        // Update the UI state to hide the dialog
        _uiState.value = _uiState.value.copy(showBrightSdkConsent = false)
    }

    fun showInstallPermissionDialog() {
        _uiState.value = _uiState.value.copy(showInstallPermissionDialog = true)
    }

    fun dismissInstallPermissionDialog() {
        _uiState.value = _uiState.value.copy(showInstallPermissionDialog = false)
    }

    fun dismissUpdateDialog() {
        viewModelScope.launch {
            repository.dismissUpdate()
            // Progress is cleared after the dismissal is stored, so a progress bar left over from
            // an earlier download does not remain.
            _downloadProgress.value = null
        }
    }
}
