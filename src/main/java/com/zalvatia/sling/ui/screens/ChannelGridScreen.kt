/*
 * Renders a searchable, category-filtered grid of live TV channels, built from caller-supplied
 * state and callbacks. The incoming list first passes through a selection step: without the opt-in
 * it becomes a seeded random subset, and with it the full list is kept. That result is then
 * narrowed by the search text and the selected category before it reaches the grid. The caller
 * owns all state (search text, category, favorites, grid scroll position) and receives every user
 * action through lambdas, so the screen holds only derived values.
 */
package com.zalvatia.sling.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.ui.components.ChannelCard
import kotlin.random.Random

/**
 * Stateless apart from the remembered derived values; each click, keystroke or chip selection is
 * reported upward and only shows once the caller passes new parameters back in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelGridScreen(
    channels: List<Channel>,
    favoriteChannels: Set<String>,
    onChannelClick: (Channel) -> Unit,
    onFavoriteToggle: (String) -> Unit,
    onSettingsClick: () -> Unit,
    isBrightSdkOptedIn: Boolean,
    seed: String,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    gridState: LazyGridState,
    onBrightSdkOptInClick: () -> Unit,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered without keys, so it is computed once for as long as this composable stays in the
    // composition; toSet removes genres shared by several codes, and "All" always sits first ahead
    // of the alphabetically sorted genres.
    val categories = remember { listOf("All") + Channel.categoryMapByCode.values.toSet().sorted() }

    // Keyed on its three inputs, so the subset is recomputed only when the list, the opt-in flag
    // or the seed changes, not on every search keystroke.
    val shuffledChannels by remember(channels, isBrightSdkOptedIn, seed) {
        derivedStateOf {
            if (isBrightSdkOptedIn) {
                channels
            } else {
                // Seeding Random with seed.hashCode() makes the same seed give the same order and
                // subset on every recomposition; take(20) caps the result, so a list of 12
                // channels yields all 12 in shuffled order.
                channels.shuffled(Random(seed.hashCode())).take(20)
            }
        }
    }

    // Filters the already-selected subset, so without the opt-in a search only ever finds channels
    // among those at most 20.
    val filteredChannels by remember(shuffledChannels, searchText, selectedCategory) {
        derivedStateOf {
            shuffledChannels.filter { channel ->
                val matchesSearch = if (searchText.isBlank()) true else channel.title.contains(
                    searchText,
                    ignoreCase = true
                )
                // "All" lets every channel through; otherwise the channel's code is mapped to a
                // genre and must equal the chip label exactly. A channel passes only if both the
                // search test and this test hold, e.g. search "news" matches the title "World
                // NEWS" only when the category is "All" or that channel's genre.
                val matchesCategory = if (selectedCategory == "All") true
                else Channel.getGenreForCode(channel.code) == selectedCategory
                matchesSearch && matchesCategory
            }
        }
    }

    val configuration = LocalConfiguration.current
    // Masking with UI_MODE_TYPE_MASK isolates the device-type bits of uiMode, so night-mode and
    // other flags do not affect the comparison.
    val isTelevision =
        (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    // TVs get a fixed five columns; other devices fit as many columns of at least 128dp as the
    // width allows, e.g. 400dp gives 3.
    val columns = if (isTelevision) {
        GridCells.Fixed(5)
    } else {
        GridCells.Adaptive(128.dp)
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Live TV") },
                actions = {
                    IconButton(onClick = onSettingsClick) {
                        Icon(Icons.Default.Settings, "Settings")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Search Channels") },
                leadingIcon = { Icon(Icons.Default.Search, "Search") },
                singleLine = true,
                shape = MaterialTheme.shapes.extraLarge,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )

            // The opt-in prompt appears only while the channel list is limited to the shuffled
            // subset and disappears once the flag is true.
            if (!isBrightSdkOptedIn) {
                Text(
                    text = "Opt-in to brightsdk and you will get 800+ channels free",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .clickable { onBrightSdkOptInClick() },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Category Filtering
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chip shows as selected by exact string equality with selectedCategory, so a
                // value not present in categories leaves every chip unselected.
                items(categories) { category ->
                    FilterChip(
                        selected = selectedCategory == category,
                        onClick = { onCategorySelected(category) },
                        label = { Text(category) }
                    )
                }
            }

            // Receiving gridState from the caller keeps the scroll position with the caller; the
            // content padding adds system-bar insets inside the grid.
            LazyVerticalGrid(
                columns = columns,
                state = gridState,
                contentPadding = WindowInsets.systemBars.asPaddingValues()
            ) {
                // Channel codes serve as item keys, so they must be unique within filteredChannels
                // because the lazy grid rejects duplicate keys; cards are always marked as not
                // playing, and favorite status comes from membership of the code in
                // favoriteChannels.
                items(
                    items = filteredChannels,
                    key = { channel -> channel.code }
                ) { channel ->
                    ChannelCard(
                        channel = channel,
                        isPlaying = false,
                        isFavorite = channel.code in favoriteChannels,
                        onClick = { onChannelClick(channel) },
                        onFavoriteToggle = { onFavoriteToggle(channel.code) }
                    )
                }
            }
        }
    }
}
