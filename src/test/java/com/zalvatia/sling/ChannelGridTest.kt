/*
 * Drives MainActivity end to end through a Compose test rule, with ProxyServer answering the app's
 * network requests and able to reroute single paths. Each test first answers the consent dialog,
 * then counts channel cards and reads their titles through semantics content descriptions.
 * Declining leaves 20 cards and the opt-in banner, while accepting gives 30 cards and no banner.
 * Persistence is checked by relaunching the activity, or by building a fresh SlingRepository and
 * reading the stored favourites, flags and quality.
 */
package com.zalvatia.sling

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.zalvatia.sling.ui.MainViewModel
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The main screen as the app runs it: MainActivity with its view model, repository and the
 * BrightSDK stand-in, channels from the local proxy (30 channels, 5 each of six genres).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class ChannelGridTest {
    /**
     * The rule with the lower order is the outer one, so the proxy is up before the compose rule
     * launches the activity and is torn down after it.
     */
    @get:Rule(order = 0)
    val server = ProxyServer()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val banner = "Opt-in to brightsdk and you will get 800+ channels free"

    private fun cards(): SemanticsNodeInteractionCollection =
        compose.onAllNodes(hasContentDescription("Favorite") or hasContentDescription("Not Favorite"))

    private fun waitForCards(count: Int) {
        // waitUntil polls for up to 10 seconds and fails the test if the count never matches.
        compose.waitUntil(10_000) { cards().fetchSemanticsNodes().size == count }
    }

    private fun answerConsent(label: String) {
        // The label is awaited first because clicking a node that is not yet in the tree would
        // fail.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(label).performClick()
        compose.waitForIdle()
    }

    private fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Takes the nodes whose description holds a space, flattens their description lists and keeps
     * whole matches of a word, a space and one digit. "News 1" passes and "Not Favorite" does not,
     * and neither would a two-digit title such as "News 10".
     */
    private fun visibleTitles() = compose.onAllNodes(hasContentDescription(" ", substring = true))
        .fetchSemanticsNodes().flatMap { it.config[androidx.compose.ui.semantics.SemanticsProperties.ContentDescription] }
        .filter { it.matches(Regex("\\w+ \\d")) }

    @Test
    fun declineShowsSeededTwentyWithBanner_searchAndGenresFilter() {
        answerConsent("DECLINE")
        waitForCards(20)
        assertTrue(exists(banner))

        // Typing NEWS in capitals still leaves only News titles, so the search, as pinned here,
        // ignores case.
        compose.onNodeWithText("Search Channels").performTextInput("NEWS")
        compose.waitForIdle()
        assertTrue(visibleTitles().isNotEmpty())
        assertTrue(visibleTitles().all { it.startsWith("News") })

        compose.onNodeWithText("Search Channels").performTextReplacement("no such channel")
        waitForCards(0)
        compose.onNodeWithText("Search Channels").performTextReplacement("")
        waitForCards(20)

        compose.onNodeWithText("Comedy").performClick()
        compose.waitForIdle()
        assertTrue(visibleTitles().isNotEmpty() && visibleTitles().all { it.startsWith("Comedy") })
        compose.onNodeWithText("Animation").performClick()
        // None of the 20 channels shown after declining is in Animation, so the grid empties; All
        // then brings back the full 20.
        waitForCards(0)
        compose.onNodeWithText("All").performClick()
        waitForCards(20)
    }

    @Test
    fun searchTypedWhileTheDownloadProgressesIsKept() {
        answerConsent("DECLINE")
        waitForCards(20)
        lateinit var viewModel: MainViewModel
        // Two keys typed back to back, and a download step before the screen catches up.
        compose.activityRule.scenario.onActivity {
            viewModel = ViewModelProvider(it)[MainViewModel::class.java]
            viewModel.onSearchTextChanged("N")
            viewModel.onSearchTextChanged("Ne")
            viewModel.updateDownloadProgress(0.5f)
        }
        compose.waitForIdle()
        // The state must still hold the last typed text after the progress update.
        assertEquals("Ne", viewModel.uiState.value.searchText)
    }

    /** Drawn, so NATIVE graphics; the sandbox that shares with UpdateTest has Conscrypt off, as there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun dpadFocusOnACardShowsTheFocusColour() {
        answerConsent("DECLINE")
        waitForCards(20)
        fun focusedCard() = cards().fetchSemanticsNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
        // return@repeat only ends the current pass, like continue, so up to ten presses are sent
        // until some card reports focus.
        repeat(10) {
            if (focusedCard() != null) return@repeat
            compose.activityRule.scenario.onActivity {
                // A key leaves touch mode on a device; Robolectric's dispatch does not.
                it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocusFromTouch()
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
            }
            compose.waitForIdle()
        }
        // The !! fails the test here if ten presses never focused a card.
        val bounds = focusedCard()!!.boundsInWindow
        compose.activityRule.scenario.onActivity {
            val view = it.window.decorView
            // ARGB_8888 keeps full 8-bit channels, so the colour thresholds below compare exact
            // values.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The card's left edge, beside its logo: the focused card's indigo under the focus layer.
            val pixel = bitmap.getPixel(bounds.left.toInt() + 3, bounds.center.y.toInt())
            // The hex pixel is the failure message. Requiring blue above 0xC0 and red below 0x80
            // accepts a range of indigo shades rather than one exact colour.
            assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 0xC0 && Color.red(pixel) < 0x80)
        }
    }

    @Test
    fun acceptShowsAllChannelsWithoutBanner_andSurvivesRestart() {
        answerConsent("ACCEPT & CONTINUE")
        waitForCards(30)
        assertTrue(!exists(banner))

        // Closing and relaunching shows that the consent answer is stored: the new activity asks
        // nothing and shows all 30 channels.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForCards(30)
            assertTrue(!exists(banner) && !exists("ACCEPT & CONTINUE"))
        }
    }

    @Test
    fun longClickTogglesFavourite_favouritesOnlyFiltersAndIsKept() {
        answerConsent("ACCEPT & CONTINUE")
        waitForCards(30)
        compose.onNodeWithContentDescription("News 1").performTouchInput { longClick() }
        // With the default one-second timeout, exactly one card must carry Favorite after the long
        // click.
        compose.waitUntil { compose.onAllNodes(hasContentDescription("Favorite")).fetchSemanticsNodes().size == 1 }

        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Show only favorites").performClick()
        compose.onNodeWithText("Close").performClick()
        waitForCards(1)
        assertEquals(listOf("News 1"), visibleTitles())

        val context = ApplicationProvider.getApplicationContext<Application>()
        // A fresh repository reads storage rather than the activity's in-memory state, so these
        // asserts show that both the favourite and the flag were saved.
        val repository = SlingRepository(context, MainScope(), SeedManager(context))
        assertEquals(1, repository.favoriteChannels.value.size)
        assertTrue(repository.showOnlyFavorites.value)

        compose.onNodeWithContentDescription("News 1").performTouchInput { longClick() }
        // The second long click removes the only favourite, and with favourites-only on, the grid
        // goes empty.
        waitForCards(0)
    }

    @Test
    fun bannerSwitchAndLearnMoreAskAgain_optingOutTurnsFavouritesOnlyOff() {
        answerConsent("DECLINE")
        // Clicking the banner opens consent again, and accepting then lifts the grid to 30.
        compose.onNodeWithText(banner).performClick()
        answerConsent("ACCEPT & CONTINUE")
        waitForCards(30)

        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Show only favorites").performClick()
        // Turning opt-in off also turns favourites-only off, as the fresh repository below
        // confirms, and the grid falls back to 20 with the banner.
        compose.onNodeWithText("BrightSDK opt-in").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Close").performClick()
        waitForCards(20)
        assertTrue(exists(banner))
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(!SlingRepository(context, MainScope(), SeedManager(context)).showOnlyFavorites.value)

        compose.onNodeWithContentDescription("Settings").performClick()
        // Switching opt-in back on asks for consent. After declining, Learn more asks again, and
        // accepting there restores 30 channels.
        compose.onNodeWithText("BrightSDK opt-in").performClick()
        answerConsent("DECLINE")
        compose.onNodeWithText("Learn more").performClick()
        answerConsent("ACCEPT & CONTINUE")
        compose.onNodeWithText("Close").performClick()
        waitForCards(30)
    }

    @Test
    fun playbackQualityIsChosenAndKept() {
        answerConsent("DECLINE")
        compose.onNodeWithContentDescription("Settings").performClick()
        // Adaptive is selected before any choice is made.
        compose.onNodeWithText("Adaptive").assertIsSelected()
        compose.onNodeWithText("Best").performClick()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Best").assertIsSelected()

        val context = ApplicationProvider.getApplicationContext<Application>()
        // first() takes the current value of the stored quality from the repository's flow.
        assertEquals("Best", runBlocking { SlingRepository(context, MainScope(), SeedManager(context)).playbackQuality.first() })
    }

    @Test
    fun failedOrBadChannelFetchLeavesAnEmptyGrid() {
        server.route("streams.example/channels") { MockResponse().setResponseCode(500) }
        compose.activityRule.scenario.close()
        // The relaunched activity meets the 500 route, and the grid stays empty.
        ActivityScenario.launch(MainActivity::class.java).use {
            answerConsent("DECLINE")
            compose.waitUntil { exists("Search Channels") }
            assertEquals(0, cards().fetchSemanticsNodes().size)
        }

        // This sends an unterminated JSON array, so parsing fails and fetchAndEmitChannels leaves
        // an empty list instead of throwing.
        server.route("streams.example/channels") { ProxyServer.json("[{\"title\": 1") }
        val context = ApplicationProvider.getApplicationContext<Application>()
        val repository = SlingRepository(context, MainScope(), SeedManager(context))
        runBlocking { repository.fetchAndEmitChannels() }
        assertEquals(emptyList<Any>(), repository.channels.value)
    }

    @Test
    fun channelSwitcherManagerGivesHundredWithConsentAndStableTwentyWithout() {
        val manager = ApplicationProvider.getApplicationContext<SlingApplication>().appContainer.channelSwitcherManager
        val first = runBlocking { manager.getChannels() }
        // Before any consent, the manager gives 20 channels and returns the same list on each
        // call.
        assertEquals(20, first.size)
        assertEquals(first, runBlocking { manager.getChannels() })

        answerConsent("ACCEPT & CONTINUE")
        waitForCards(30)
        // After accepting, it gives 100 channels with ids "1" to "100" in order.
        assertEquals((1..100).map { "$it" }, runBlocking { manager.getChannels() }.map { it.id })
    }
}
