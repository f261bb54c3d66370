/*
 * Drives MainActivity end to end under Robolectric: consent screen, channel grid, then the player.
 * The authorise helper installs the stream-auth route and writes the channel code into the jwt and
 * both manifest URLs. Tests can therefore tell which channel was authorised, and which manifest
 * was fetched, from the requests the proxy records. openFirstCard, press and back act as a user
 * would; player() finds the ExoPlayer in the view tree, and playUntil runs Robolectric's clock
 * until a condition holds. Countdowns are tested by switching compose.mainClock to manual and
 * advancing it by exact amounts around the 2 s and 3 s limits.
 */
package com.zalvatia.sling

import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.zalvatia.sling.data.model.Channel
import kotlinx.serialization.json.Json
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * The player as the app opens it from the grid: stream authorisation against the local proxy,
 * the ExoPlayer it builds, channel switching, the controls overlay and back handling.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Order 0 sets the proxy properties and default routes before the activity rule launches
     * MainActivity, whose first requests already go through the proxy.
     */
    @get:Rule(order = 0)
    val server = ProxyServer()

    /**
     * Launches MainActivity for each test; its scenario is used to reach the window and the back
     * dispatcher.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The same file that the proxy serves as the channel list, so the titles, codes and order here
     * match the grid's.
     */
    private val channels = Json.decodeFromString<List<Channel>>(File("stubs/server/channels.json").readText())

    /**
     * True if at least one node in the merged tree shows this text.
     */
    private fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Answers stream authorisation with [status]; with [firstLate] the first answer comes a second late. */
    private fun authorise(status: Int = 200, firstLate: Boolean = false) = server.route("streams.example/stream/auth") { request ->
        val code = JSONObject(request.body.clone().readUtf8()).getString("channelId")
        if (status != 200) MockResponse().setResponseCode(status)
        else ProxyServer.json("""{"jwt":"jwt-$code","dashManifestUrl":"http://streams.example/$code.mpd","hlsManifestUrl":"http://streams.example/$code.m3u8"}""")
            .apply { if (firstLate && authorisedCodes().size == 1) setHeadersDelay(1, TimeUnit.SECONDS) }
    }

    /**
     * readUtf8 drains a Buffer, so the body is cloned and can be read again on every call; codes
     * come in arrival order.
     */
    private fun authorisedCodes() = server.requestsTo("streams.example/stream/auth").map { JSONObject(it.body.clone().readUtf8()).getString("channelId") }

    /**
     * Cards are matched by their favourite icon in either state.
     */
    private fun cards() = compose.onAllNodes(hasContentDescription("Not Favorite") or hasContentDescription("Favorite"))

    /** Accepts the consent (all 30 channels, in the server's order) and opens the first card shown. */
    private fun openFirstCard(): Channel {
        // D-pad mode, as on a TV: the player's controls can then take focus and get the keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        compose.waitUntil(10_000) { exists("ACCEPT & CONTINUE") }
        compose.onNodeWithText("ACCEPT & CONTINUE").performClick()
        compose.waitUntil(10_000) { cards().fetchSemanticsNodes().size > 2 }
        val title = cards().fetchSemanticsNodes().first().config[SemanticsProperties.ContentDescription].first()
        compose.onNodeWithContentDescription(title).performClick()
        compose.waitForIdle()
        return channels.first { it.title == title }
    }

    private fun player(): ExoPlayer? {
        var found: ExoPlayer? = null
        // onActivity runs on the main thread, so the result is passed out through a local
        // variable.
        compose.activityRule.scenario.onActivity { activity ->
            fun find(view: View): PlayerView? = view as? PlayerView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            // Depth-first search from the decor view for the first PlayerView; the result is null
            // if there is none or it has no player yet.
            found = find(activity.window.decorView)?.player as ExoPlayer?
        }
        return found
    }

    /** Lets the player's own thread run: its delayed work waits for Robolectric's clock. */
    private fun playUntil(condition: () -> Boolean) {
        // Up to 200 rounds of 100 ms of Robolectric time, 20 s in all.
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            // A real sleep gives the player's own thread time to work between clock advances.
            Thread.sleep(5)
        }
        // Fails with a message if the condition still does not hold after the last round.
        assertTrue("player did not get there", condition())
    }

    @Test
    fun cardOpensAuthorisedDashStreamThatFallsBackToHls() {
        authorise()
        val channel = openFirstCard()
        compose.waitUntil(10_000) { player() != null }
        // single() asserts exactly one authorisation request.
        val request = server.requestsTo("streams.example/stream/auth").single()
        // "Bearer " followed by 36 hex digits and dashes, the length of a UUID in text form.
        assertTrue(request.getHeader("Authorization")!!.matches(Regex("Bearer [0-9a-f-]{36}")))
        assertEquals(channel.code, authorisedCodes().single())

        // The server has no manifests: the DASH item fails and the player moves to the HLS item.
        playUntil { server.requestsTo("streams.example/${channel.code}.m3u8").isNotEmpty() }
        assertTrue(player()!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith(".m3u8"))
        assertTrue(server.requestsTo("streams.example/${channel.code}.mpd").isNotEmpty())
    }

    @Test
    fun refusedOrUnreachableStreamShowsItsMessage_andTheChannelCanBeRetried() {
        // A 404 from auth must show the load-failure message.
        authorise(404)
        val channel = openFirstCard()
        compose.waitUntil(10_000) { exists("Failed to load stream. Please try another channel.") }

        // The connection drops with no answer, which must show the network message instead.
        server.route("streams.example/stream/auth") { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }
        // Back leaves the player for the grid so that the same card can be opened again.
        back()
        compose.onNodeWithContentDescription(channel.title).performClick()
        compose.waitUntil(10_000) { exists("A network error occurred. Please check your connection and try again.") }

        // With auth answering 200 again, the third attempt builds a player.
        authorise()
        back()
        compose.onNodeWithContentDescription(channel.title).performClick()
        compose.waitUntil(10_000) { player() != null }
    }

    /** A remote's key, through the activity's window as Android delivers it. */
    private fun press(keyCode: Int) {
        compose.activityRule.scenario.onActivity {
            // A window on a device focuses its only view; Robolectric's does not.
            it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
            // A down then up pair through the activity, the path a remote's key takes.
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
    }

    private fun back() {
        // Back goes through the activity's dispatcher, the same path as the system back key.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /**
     * Matches any node whose only content description is a channel title.
     */
    private val switcherItem = SemanticsMatcher("a switcher item") { node ->
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.singleOrNull() in channels.map { it.title }
    }

    private fun switcherOpen() = compose.onAllNodes(switcherItem).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun dpadAndSwipeMoveThePendingChannel_itCommitsTwoSecondsAfterTheLastStep_aPickCommitsAtOnce() {
        authorise()
        val index = channels.indexOf(openFirstCard())
        // Waits for the first authorisation before the clock stops, so later counts start at 1.
        compose.waitUntil(10_000) { authorisedCodes().size == 1 }
        // From here, time moves only when advanceTimeBy is called.
        compose.mainClock.autoAdvance = false
        // First step at t = 0; the swipe at 1.5 s is a second step, which restarts the countdown.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        compose.mainClock.advanceTimeBy(1500)
        compose.onRoot().performTouchInput { swipeUp() }
        // At 3 s the first step is 3 s old but the last only 1.5 s, so the switcher stays open and
        // no new authorisation is sent.
        compose.mainClock.advanceTimeBy(1500)
        assertTrue(switcherOpen())
        assertEquals(1, authorisedCodes().size)
        // 2.1 s after the last step, past the 2 s countdown.
        compose.mainClock.advanceTimeBy(600)
        // Automatic advancing again, so that waitUntil can progress.
        compose.mainClock.autoAdvance = true
        compose.waitUntil(10_000) { authorisedCodes().size == 2 }
        // Two steps forward from the opened channel, wrapping modulo the list size.
        assertEquals(channels[(index + 2) % channels.size].code, authorisedCodes().last())
        assertTrue(!switcherOpen())

        press(KeyEvent.KEYCODE_DPAD_UP)
        compose.waitUntil { switcherOpen() }
        // The title is read before the click, which commits at once without waiting for the
        // countdown.
        val picked = compose.onAllNodes(switcherItem)[0].fetchSemanticsNode().config[SemanticsProperties.ContentDescription].single()
        compose.onAllNodes(switcherItem)[0].performClick()
        compose.waitUntil(10_000) { authorisedCodes().size == 3 }
        assertEquals(channels.first { it.title == picked }.code, authorisedCodes().last())

        // Back closes the switcher before the countdown ends: nothing switches.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        compose.waitUntil { switcherOpen() }
        back()
        // 2.5 s is past the countdown; the real sleep gives any request time to reach the proxy.
        compose.mainClock.advanceTimeBy(2500)
        compose.waitForIdle()
        Thread.sleep(300)
        // Still three: closing the switcher with back dropped the pending channel.
        assertEquals(3, authorisedCodes().size)
    }

    @Test
    fun aLateAnswerForTheEarlierChannelDoesNotReplaceTheLaterOne() {
        // The first authorisation's headers come 1 s late.
        authorise(firstLate = true)
        val first = openFirstCard()
        val second = channels[(channels.indexOf(first) + 1) % channels.size]
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // 2.1 s after one step down commits the next channel, whose auth answer is not delayed.
        compose.mainClock.advanceTimeBy(2100)
        // If there is no item yet, the URI string is "null" and the wait continues.
        compose.waitUntil(10_000) { player()?.currentMediaItem?.localConfiguration?.uri.toString().contains(second.code) }

        // The first channel's answer arrives a second late, after the second channel's.
        val until = System.currentTimeMillis() + 1500
        // Runs for 1.5 s of real time, past the 1 s delay, so the late answer has arrived.
        while (System.currentTimeMillis() < until) { compose.waitForIdle(); Thread.sleep(50) }
        assertTrue(player()!!.currentMediaItem!!.localConfiguration!!.uri.toString().contains(second.code))
        // The first channel's manifest was never requested, so its late answer never reached the
        // player.
        assertTrue(server.requestsTo("streams.example/${first.code}.mpd").isEmpty())
    }

    @Test
    fun afterFavouritesOnlyShrinksTheList_aSwipeWrapsWithinIt() {
        authorise()
        // The first two channels in the server's order become the favourites.
        val (first, second) = channels
        compose.waitUntil(10_000) { exists("ACCEPT & CONTINUE") }
        compose.onNodeWithText("ACCEPT & CONTINUE").performClick()
        compose.waitUntil(10_000) { cards().fetchSemanticsNodes().size > 2 }
        // The grid is the scrollable node that holds at least one non-favourite card.
        val grid = compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasContentDescription("Not Favorite")))
        grid.performScrollToNode(hasContentDescription(first.title))
        // A long press on a card makes it a favourite; both cards are scrolled into view first.
        compose.onNodeWithContentDescription(first.title).performTouchInput { longClick() }
        grid.performScrollToNode(hasContentDescription(second.title))
        compose.onNodeWithContentDescription(second.title).performTouchInput { longClick() }
        grid.performScrollToNode(hasContentDescription(first.title))
        compose.onNodeWithContentDescription(first.title).performClick()
        compose.waitUntil(10_000) { authorisedCodes().size == 1 }

        compose.onNodeWithContentDescription("Settings").performClick()
        // Turning on favourites-only shrinks the list to the two channels; back closes settings.
        compose.onNodeWithText("Show only favorites").performClick()
        back()
        // Down from the first of the two favourites wraps to the second.
        compose.onRoot().performTouchInput { swipeDown() }
        // 2.1 s completes the countdown after the swipe.
        compose.mainClock.advanceTimeBy(2100)
        compose.waitUntil(10_000) { authorisedCodes().size == 2 }
        // The result is the second favourite, not the next channel in the full list.
        assertEquals(second.code, authorisedCodes().last())
    }

    @Test
    fun backClosesTheSwitcherThenSettingsThenReturnsToTheGridAtTheSamePlace() {
        authorise()
        compose.waitUntil(10_000) { exists("ACCEPT & CONTINUE") }
        compose.onNodeWithText("ACCEPT & CONTINUE").performClick()
        compose.waitUntil(10_000) { cards().fetchSemanticsNodes().size > 2 }
        // The last visible card, with its bounds kept to check that the grid returns to the same
        // scroll place.
        val card = cards().fetchSemanticsNodes().last()
        val title = card.config[SemanticsProperties.ContentDescription].first()
        val bounds = card.boundsInRoot
        compose.onNodeWithContentDescription(title).performClick()
        compose.waitUntil(10_000) { authorisedCodes().isNotEmpty() }

        press(KeyEvent.KEYCODE_DPAD_DOWN)
        compose.waitUntil { switcherOpen() }
        compose.onNodeWithContentDescription("Settings").performClick()
        // The first back closes the switcher while settings stay open.
        back()
        assertTrue(!switcherOpen() && exists("Show only favorites"))
        back()
        assertTrue(!exists("Show only favorites"))
        // The third back leaves the player; the grid's search field shows that it is back.
        back()
        compose.waitUntil { exists("Search Channels") }
        assertEquals(bounds, compose.onNodeWithContentDescription(title).fetchSemanticsNode().boundsInRoot)
    }

    @Test
    fun tapTogglesTheOverlayThatHidesAfterThreeSeconds_itsButtonsAct() {
        authorise()
        openFirstCard()
        // Manual clock: at 0.5 s the overlay is up, with Pause shown as text or as a description.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(500)
        assertTrue(exists("Pause") || compose.onAllNodes(hasContentDescription("Pause")).fetchSemanticsNodes().isNotEmpty())
        // At 3.5 s the overlay has hidden.
        compose.mainClock.advanceTimeBy(3000)
        assertTrue(compose.onAllNodes(hasContentDescription("Pause")).fetchSemanticsNodes().isEmpty())
        compose.mainClock.autoAdvance = true
        // A tap on the root brings it back.
        compose.onRoot().performClick()
        compose.waitUntil { compose.onAllNodes(hasContentDescription("Pause")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription("Subtitles off").performClick()
        compose.onNodeWithContentDescription("Subtitles on").assertExists()
        // Subtitles on means the text track type is not among the disabled track types.
        assertTrue(C.TRACK_TYPE_TEXT !in player()!!.trackSelectionParameters.disabledTrackTypes)
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.onNodeWithContentDescription("Play").assertExists()
        compose.onNodeWithContentDescription("Not Favorite").performClick()
        compose.onNodeWithContentDescription("Favorite").assertExists()

        compose.onNodeWithContentDescription("Settings").performClick()
        // The opt-in switch starts on, and one click turns it off.
        compose.onNodeWithText("BrightSDK opt-in").assertIsOn().performClick()
        compose.onNodeWithText("BrightSDK opt-in").assertIsOff()
    }
}
