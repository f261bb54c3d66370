/*
 * Drives the main screen from MainViewModel's state: it collects uiState, turns its dialog flags
 * into DialogManager requests, and picks a spinner, settings, the video player or the channel grid
 * to show. State flows down from the collected uiState, and user actions go back up as view-model
 * calls. A second effect watches DialogManager.dialogState and clears the matching view-model flag
 * when a dialog closes, so the first effect does not show it again. The grid's scroll position is
 * saved to the view model before a channel opens and is read back as the grid state's starting
 * position.
 */
package com.zalvatia.sling.ui.screens

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.shared.manager.DialogManager
import com.zalvatia.sling.shared.manager.DialogRequest
import com.zalvatia.sling.ui.MainUiState
import com.zalvatia.sling.ui.MainViewModel
import com.zalvatia.sling.ui.components.AnimatedFocusTVBackground
import com.zalvatia.sling.ui.components.SettingsDialog

@Composable
fun MainScreen(mainViewModel: MainViewModel, repository: SlingRepository) {
    val uiState by mainViewModel.uiState.collectAsState()
    // The saved (index, offset) pair is read directly, and rememberLazyGridState uses it only when
    // the state is first created, so later changes to gridScrollState do not move an existing
    // grid.
    val savedGridState = mainViewModel.gridScrollState.value
    val gridState = rememberLazyGridState(
        initialFirstVisibleItemIndex = savedGridState.first,
        initialFirstVisibleItemScrollOffset = savedGridState.second
    )
    
    // SeedManager and the device seed are remembered across recompositions
    val context = LocalContext.current
    val seedManager = remember { SeedManager(context) }
    // remember has no keys, so getSeed runs once while MainScreen stays in the composition, and
    // every recomposition reuses the same seed.
    val deviceSeed = remember { seedManager.getSeed() }

    // The screen's dialogs go through DialogManager, which ThemedDialogFactory shows. Consent comes
    // first, then the install permission, then the update.
    LaunchedEffect(uiState.showBrightSdkConsent, uiState.showInstallPermissionDialog, uiState.updateInfo, uiState.downloadProgress) {
        val updateInfo = uiState.updateInfo
        // Only the first true branch runs. If consent and an update are both pending, only consent
        // is shown. Once its flag clears, the keys change, the effect runs again and the update is
        // shown.
        when {
            uiState.showBrightSdkConsent -> DialogManager.show(
                DialogRequest.Consent(
                    onConsentGiven = { mainViewModel.handleBrightSdkConsent(true) },
                    onConsentDenied = { mainViewModel.handleBrightSdkConsent(false) }
                )
            )
            uiState.showInstallPermissionDialog -> DialogManager.show(
                DialogRequest.PermissionRationale {
                    // FLAG_ACTIVITY_NEW_TASK lets the settings page start even when LocalContext
                    // is not an Activity.
                    context.startActivity(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    // The flag is cleared right after launching settings, without waiting for the
                    // user to come back.
                    mainViewModel.dismissInstallPermissionDialog()
                }
            )
            // downloadProgress is one of the effect's keys, so each new progress value sends a
            // fresh Update request carrying that value.
            updateInfo != null -> DialogManager.show(
                DialogRequest.Update(updateInfo, uiState.downloadProgress) { info ->
                    // Before API 26 installing from this source needs no permission of its own.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()) {
                        mainViewModel.startUpdateDownload(info)
                    } else {
                        mainViewModel.showInstallPermissionDialog()
                    }
                }
            )
        }
    }
    // "Later" and "Dismiss" close a request through DialogManager alone, so the state behind it is
    // cleared here once the dialog is gone.
    val dialogRequest by DialogManager.dialogState.collectAsState()
    // This holds the previous dialogState value, so the effect can tell which kind of request has
    // just closed.
    var lastDialogRequest by remember { mutableStateOf<DialogRequest?>(null) }
    LaunchedEffect(dialogRequest) {
        if (dialogRequest == null) {
            // The flag is cleared only when a request changes to null. For example, Update then
            // null calls dismissUpdateDialog, while Consent then null does nothing, because its
            // callbacks already report the choice. A request replaced by another non-null request
            // clears nothing.
            when (lastDialogRequest) {
                is DialogRequest.Update -> mainViewModel.dismissUpdateDialog()
                is DialogRequest.PermissionRationale -> mainViewModel.dismissInstallPermissionDialog()
                else -> {}
            }
        }
        // This must be assigned after the check. Assigning it first would make a closing request
        // look like null and clear nothing.
        lastDialogRequest = dialogRequest
    }

    // Children are drawn in order, so the animated background sits behind whatever RenderContent
    // shows.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Global background decoration
        AnimatedFocusTVBackground()
        
        RenderContent(
            uiState = uiState,
            mainViewModel = mainViewModel,
            deviceSeed = deviceSeed,
            gridState = gridState,
            repository = repository
        )
    }
}

/**
 * Chooses the screen to show from the current UI state.
 */
@Composable
private fun RenderContent(
    uiState: MainUiState,
    mainViewModel: MainViewModel,
    deviceSeed: String,
    gridState: LazyGridState,
    repository: SlingRepository
) {
    // Branch order sets precedence: loading hides settings, and settings hides the player even
    // while a channel is selected.
    when {
        uiState.isLoading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        uiState.isSettingsVisible -> {
            SettingsDialog(
                showOnlyFavorites = uiState.showOnlyFavorites,
                isBrightSdkOptedIn = uiState.isBrightSdkOptedIn,
                playbackQuality = uiState.playbackQuality,
                onShowOnlyFavoritesChange = { mainViewModel.setShowOnlyFavorites(it) },
                onBrightSdkOptInChange = { mainViewModel.setBrightSdkOptIn(it) },
                onPlaybackQualityChange = { mainViewModel.setPlaybackQuality(it) },
                onDismiss = { mainViewModel.exitSettings() }
            )
        }
        uiState.selectedChannel != null -> {
            // The filter is keyed on the channel list and the category, so it is recomputed only
            // when one of them changes. "All" passes the list through unchanged. Any other
            // category keeps only the channels whose genre code matches it.
            val filteredChannels by remember(uiState.visibleChannels, uiState.selectedCategory) {
                derivedStateOf {
                    if (uiState.selectedCategory == "All") {
                        uiState.visibleChannels
                    } else {
                        uiState.visibleChannels.filter { Channel.getGenreForCode(it.code) == uiState.selectedCategory }
                    }
                }
            }
            
            // Leave the player when no channel remains after filtering
            if (filteredChannels.isNotEmpty()) {
                val selectedIndex = remember(filteredChannels, uiState.selectedChannel) {
                    // indexOfFirst returns -1 when the selected channel was filtered out, and
                    // coerceAtLeast turns that into 0. For example, if the selected code is
                    // missing from a list of five, the player starts at the first channel.
                    filteredChannels.indexOfFirst { it.code == uiState.selectedChannel?.code }.coerceAtLeast(0)
                }
                VideoPlayerScreen(
                    channels = filteredChannels,
                    initialChannelIndex = selectedIndex,
                    favoriteChannels = uiState.favoriteChannels,
                    showOnlyFavorites = uiState.showOnlyFavorites,
                    onShowOnlyFavoritesChange = { mainViewModel.setShowOnlyFavorites(it) },
                    onFavoriteToggle = { mainViewModel.toggleFavorite(it) },
                    onBack = { mainViewModel.exitPlayer() },
                    isBrightSdkOptedIn = uiState.isBrightSdkOptedIn,
                    onBrightSdkOptInChange = { mainViewModel.setBrightSdkOptIn(it) },
                    playbackQuality = uiState.playbackQuality,
                    onPlaybackQualityChange = { mainViewModel.setPlaybackQuality(it) },
                    repository = repository
                )
            } else {
                // The Unit key runs this once each time the branch is entered. exitPlayer then
                // clears the selection, and the grid branch takes over.
                LaunchedEffect(Unit) {
                    mainViewModel.exitPlayer()
                }
            }
        }
        else -> {
            ChannelGridScreen(
                channels = uiState.visibleChannels,
                favoriteChannels = uiState.favoriteChannels,
                onChannelClick = { 
                    mainViewModel.saveGridState(gridState.firstVisibleItemIndex, gridState.firstVisibleItemScrollOffset)
                    mainViewModel.selectChannel(it) 
                },
                onFavoriteToggle = { mainViewModel.toggleFavorite(it) },
                onSettingsClick = { mainViewModel.navigateToSettings() },
                isBrightSdkOptedIn = uiState.isBrightSdkOptedIn,
                seed = deviceSeed,
                searchText = uiState.searchText,
                onSearchTextChange = mainViewModel::onSearchTextChanged,
                gridState = gridState,
                onBrightSdkOptInClick = { mainViewModel.setBrightSdkOptIn(true) },
                selectedCategory = uiState.selectedCategory,
                onCategorySelected = mainViewModel::onCategorySelected
            )
        }
    }
}
