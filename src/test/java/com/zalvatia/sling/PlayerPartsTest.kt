/*
 * Checks the player screen's parts one at a time, outside the full screen. The parts are the DRM
 * license callback against the local proxy, the key and swipe handlers that step a pending channel
 * index, the auto-hide that commits it, the back callback and the two disposables. Each test
 * builds its part directly, with lambdas or Compose state it reads back afterwards. The @After
 * hook drains the main looper so that state written outside a composition does not hold up the
 * next test.
 */
package com.zalvatia.sling

import android.app.Application
import android.view.KeyEvent as NativeKeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.test.core.app.ApplicationProvider
import com.zalvatia.sling.data.model.Channel
import com.zalvatia.sling.ui.screens.BackCallbackDisposable
import com.zalvatia.sling.ui.screens.ChannelKeyHandler
import com.zalvatia.sling.ui.screens.ChannelSwipeHandler
import com.zalvatia.sling.ui.screens.PlayerDisposable
import com.zalvatia.sling.ui.screens.ScreenBackCallback
import com.zalvatia.sling.util.SlingDrmCallback
import java.net.InetSocketAddress
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.zalvatia.sling.ui.screens.ChannelSwitcherAutoHide
import java.net.Proxy
import java.net.ServerSocket
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerPartsTest {
    /**
     * Order 0 makes this the outer rule: the proxy starts and sets the JVM proxy properties before
     * the Compose rule runs, and it shuts down after it.
     */
    @get:Rule(order = 0)
    val server = ProxyServer()

    /**
     * An empty rule launches no activity, so the swipe test builds its own activity through
     * Robolectric and calls setContent on it.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Three channels are enough to show wrap-around in both directions: up from index 0 gives 2,
     * and down from 2 gives 0.
     */
    private val channels = List(3) { Channel("Channel $it", "code$it", "", "", "") }
    /**
     * Toast text that the tests expect whenever a handler is used while opted out; it is compared
     * verbatim with the latest toast.
     */
    private val disabled = "While not opted-in to BrightSDK, controls have been disabled."

    @Test
    fun drmCallbackPostsTheKeyRequestAndReturnsTheLicense_failuresThrow() {
        // The license route answers with the three raw bytes 9, 8, 7, which executeKeyRequest must
        // return unchanged.
        server.route("p-drmwv.movetv.com/widevine/proxy") { MockResponse().setBody(Buffer().write(byteArrayOf(9, 8, 7))) }
        val certificates = server.clientCertificates
        // The callback's request goes through the JVM's HTTPS proxy, so this client must trust the
        // proxy's certificate.
        val client = OkHttpClient.Builder().sslSocketFactory(certificates.sslSocketFactory(), certificates.trustManager).build()
        val callback = SlingDrmCallback(client, "jwt-1", "channel-1")
        val keyRequest = ExoMediaDrm.KeyRequest(byteArrayOf(0, 1, -1), "")

        assertArrayEquals(byteArrayOf(9, 8, 7), callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest))
        // single() also asserts that exactly one request reached the route.
        val request = server.requestsTo("p-drmwv.movetv.com/widevine/proxy").single()
        assertEquals("POST", request.method)
        assertEquals("{\"message\":[0,1,255]}", request.body.readUtf8())
        assertEquals("Bearer jwt-1", request.getHeader("Authorization"))
        assertEquals("production", request.getHeader("Env"))
        assertEquals("channel-1", request.getHeader("Channel-Id"))

        // The same host/path key overwrites the earlier route, so a 403 answer must come out as
        // MediaDrmCallbackException.
        server.route("p-drmwv.movetv.com/widevine/proxy") { MockResponse().setResponseCode(403) }
        assertThrows(MediaDrmCallbackException::class.java) { callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest) }

        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there.
        val closedPort = ServerSocket(0).use { it.localPort }
        // newBuilder keeps the trust settings, and an explicit proxy overrides the system proxy
        // properties, so this call cannot reach the route at all.
        val unreachable = client.newBuilder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closedPort))).build()
        assertThrows(MediaDrmCallbackException::class.java) {
            SlingDrmCallback(unreachable, "jwt-1", "channel-1").executeKeyRequest(C.WIDEVINE_UUID, keyRequest)
        }
    }

    /**
     * State written outside a composition is applied by a task on the main looper; run it before
     * Robolectric clears the looper, or the Compose tests after this one never get idle.
     */
    @After
    fun runPendingTasks() = ShadowLooper.idleMainLooper()

    /**
     * Wraps a platform event in the Compose KeyEvent type that the handler is invoked with.
     */
    private fun key(action: Int, code: Int) = KeyEvent(NativeKeyEvent(action, code))

    @Test
    fun keyHandlerMovesThePendingChannelWithWrapAround_leftClosesOrSeeks_disabledWithoutOptIn() {
        // -1 means the pending setter was never called, and null means the shown setter was never
        // called.
        var pending = -1
        var shown: Boolean? = null
        // Each event gets a fresh handler built from the given index and switcher state; its
        // callbacks write into pending and shown.
        fun handler(index: Int, switcherShown: Boolean, optedIn: Boolean = true) =
            ChannelKeyHandler(optedIn, context, { shown = it }, { pending = it }, index, channels, switcherShown, null)

        // Up from index 0 wraps to the last index, 2, is consumed and shows the switcher.
        assertTrue(handler(0, false)(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_UP)))
        assertEquals(2, pending)
        assertEquals(true, shown)
        assertTrue(handler(2, true)(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_DOWN)))
        assertEquals(0, pending)
        // Key-up events and Right are not consumed, so other handlers still see them.
        assertFalse(handler(2, true)(key(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_DPAD_DOWN)))
        assertFalse(handler(2, true)(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_RIGHT)))
        // Left is consumed and passes false to the switcher setter.
        assertTrue(handler(2, true)(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_LEFT)))
        assertEquals(false, shown)

        pending = -1
        // Opted out, the key is still consumed but only a toast results.
        assertTrue(handler(1, false, optedIn = false)(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_UP)))
        assertEquals(-1, pending)
        assertEquals(disabled, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun swipeHandlerStepsThePendingChannelByDragDirection_disabledWithoutOptIn() {
        // The handler reads pending, and its setter writes back and records every step, so a
        // single swipe can leave several entries.
        val pending = mutableIntStateOf(0)
        val steps = mutableListOf<Int>()
        var shown = false
        val optedIn = mutableStateOf(true)
        // pointerInput needs a composition attached to a window, and the handler also takes the
        // activity as its context.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val handler = ChannelSwipeHandler(optedIn.value, activity, { shown = it }, channels, { pending.intValue = it; steps += it }, pending)
            // Keyed on the opt-in value, so flipping it restarts the gesture block with the new
            // handler.
            Box(Modifier.fillMaxSize().pointerInput(optedIn.value) { handler.handle(this) })
        }
        compose.onRoot().performTouchInput { swipeUp() }
        assertTrue(shown && steps.isNotEmpty())
        // A swipe up steps forward one channel at a time from 0: with 3 channels the expected
        // steps are 1, 2, 0, 1 and so on.
        assertEquals(List(steps.size) { (it + 1) % channels.size }, steps)

        steps.clear()
        pending.intValue = 0
        compose.onRoot().performTouchInput { swipeDown() }
        // A swipe down steps backward from 0: (5 - it) % 3 gives 2, 1, 0, 2 and so on.
        assertEquals(List(steps.size) { (2 * channels.size - 1 - it) % channels.size }, steps)

        steps.clear()
        optedIn.value = false
        // Lets recomposition install the opted-out handler before the next swipe.
        compose.waitForIdle()
        compose.onRoot().performTouchInput { swipeUp() }
        assertTrue(steps.isEmpty())
        assertEquals(disabled, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoHideCommitsThePendingChannelAndHidesAfterThreeSeconds() = runBlocking {
        // Pending and current start with different values so that the commit is visible.
        val pending = mutableIntStateOf(3)
        val current = mutableIntStateOf(1)
        val shown = mutableStateOf(true)
        // runBlocking runs on real time with one thread, so hideAfterDelay runs whenever the test
        // body suspends.
        val hide = launch { ChannelSwitcherAutoHide(pending, current, shown).hideAfterDelay() }
        // At 2.5 s nothing has been committed yet; after join, current has taken pending's value
        // and shown is false.
        delay(2500)
        assertTrue(current.intValue == 1 && shown.value)
        hide.join()
        assertTrue(current.intValue == 3 && !shown.value)
    }

    @Test
    fun backClosesSwitcherThenSettingsThenLeaves_disposingUnregisters() {
        val dispatcher = OnBackPressedDispatcher()
        val switcher = mutableStateOf(true)
        val settings = mutableStateOf(true)
        var left = 0
        val callback = ScreenBackCallback({ left++ }, switcher, settings)
        dispatcher.addCallback(callback)

        // Each press closes one thing, in order: the switcher, then settings, then the screen
        // itself.
        dispatcher.onBackPressed()
        assertTrue(!switcher.value && settings.value)
        dispatcher.onBackPressed()
        assertTrue(!settings.value && left == 0)
        dispatcher.onBackPressed()
        assertEquals(1, left)
        // Disposing unregisters the callback, so the dispatcher has no enabled callbacks left.
        BackCallbackDisposable(callback).dispose()
        assertFalse(dispatcher.hasEnabledCallbacks())
    }

    @Test
    fun playerDisposableRemovesTheObserverAndReleasesThePlayer() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // A no-op observer; only its registration is counted.
        val observer = LifecycleEventObserver { _, _ -> }
        activity.lifecycle.addObserver(observer)
        // Counted after adding the observer, so dispose must lower the count by exactly one.
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        val player = ExoPlayer.Builder(activity).build()

        PlayerDisposable(activity, observer, player).dispose()
        assertEquals(observers - 1, (activity.lifecycle as LifecycleRegistry).observerCount)
        assertTrue(player.isReleased)
    }
}
