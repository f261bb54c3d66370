package com.zalvatia.sling.ui.screens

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.ui.MainUiState
import com.zalvatia.sling.ui.MainViewModel
import com.zalvatia.sling.ui.components.AnimatedFocusTVBackground
import com.zalvatia.sling.ui.components.SettingsDialog

@Composable
fun MainScreen(mainViewModel: MainViewModel, repository: SlingRepository) {
    val uiState by mainViewModel.uiState.collectAsState()
    // Read once for the starting position: first is the item index, second the pixel offset.
    // rememberLazyGridState uses these only when it first creates the state.
    val savedGridState = mainViewModel.gridScrollState.value
    val gridState = rememberLazyGridState(
        initialFirstVisibleItemIndex = savedGridState.first,
        initialFirstVisibleItemScrollOffset = savedGridState.second
    )
    
    // SeedManager and the device seed are remembered across recompositions
    val context = LocalContext.current
    val seedManager = remember { SeedManager(context) }
    // The seed is read once and reused across recompositions.
    val deviceSeed = remember { seedManager.getSeed() }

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
    gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    repository: SlingRepository
) {
    // Branch order sets priority: loading hides everything, and settings show even while a channel
    // is selected, so the player only appears once settings are closed.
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
                onClose = { mainViewModel.exitSettings() }
            )
        }
        uiState.selectedChannel != null -> {
            // Recomputed only when the channel list or category changes; "All" skips filtering,
            // and any other category keeps channels whose code maps to that genre.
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
                    // indexOfFirst gives -1 when the selected channel is not in the filtered list,
                    // so playback starts at the first channel; e.g. a channel outside the chosen
                    // category opens at index 0.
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
                    playbackQuality = uiState.playbackQuality,
                    onPlaybackQualityChange = { mainViewModel.setPlaybackQuality(it) },
                    repository = repository
                )
            } else {
                // exitPlayer runs as an effect, once when this branch enters composition, not on
                // every recomposition while the list stays empty.
                LaunchedEffect(Unit) {
                    mainViewModel.exitPlayer()
                }
            }
        }
        else -> {
            // The scroll position is saved before selectChannel switches to the player, so the
            // grid can be rebuilt at the same place later.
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
                deviceSeed = deviceSeed,
                searchText = uiState.searchText,
                onSearchTextChange = mainViewModel::onSearchTextChanged,
                initialGridState = gridState,
                onOpenMetlyOptIn = { mainViewModel.setBrightSdkOptIn(true) },
                selectedCategory = uiState.selectedCategory,
                onCategorySelect = mainViewModel::onCategorySelected
            )
        }
    }
}
