/*
 * Runs the app's start-up path under Robolectric and records the main screen. The HTTP proxy
 * points at an external stub server whose port comes from the stub.port property, 8089 if unset,
 * and the pass-through decoder is registered before the intro starts so ExoPlayer can decode the
 * clip. playUntil advances Robolectric's main looper and the Compose clock together until
 * IntroActivity asks for the next activity. The recorded intent then launches MainActivity, and
 * the test waits for its search field before printing texts and drawing the window.
 */
package com.zalvatia.sling

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalvatia.sling.feature.intro.IntroActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start example: starts the app as Android would (IntroActivity, the launcher), lets
 * the intro clip play to its end, follows the intent to MainActivity, prints the texts the main
 * screen shows and saves it as target/screens/main.png. Run by stubs/start.sh with the stubs/
 * server as the JVM's HTTP proxy (stub.port).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartExample {
    /**
     * An empty rule: ActivityScenario launches the activities, and the rule is used only to wait
     * and query.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Only HTTP traffic goes through the stub server; no HTTPS proxy is set.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", System.getProperty("stub.port", "8089"))
        // Must come before the intro starts, so that the codec list holds the decoder when the
        // player picks one.
        addPassThroughAvcDecoder()

        val intro = ActivityScenario.launch(IntroActivity::class.java)
        val application = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val started = playUntil { application.peekNextStartedActivity() != null }
        val intent = application.nextStartedActivity
        println("intro ended: $started, next: ${intent.component?.className}")
        // Robolectric records a started activity without launching it, so the test launches
        // MainActivity with the same intent.
        val main = ActivityScenario.launch<MainActivity>(intent)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Search Channels")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println("screen texts:")
        // The unmerged tree lists each node's own texts and descriptions, including those that
        // merging would fold into a parent.
        compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .forEach { println("  $it") }
        main.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap matches the decor view's size; NATIVE graphics mode makes draw produce
            // real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screens/main.png").apply { parentFile.mkdirs() }
            // PNG is lossless, so the quality argument has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved ${file.absolutePath}")
        }
        intro.close()
    }

    private fun playUntil(done: () -> Boolean): Boolean {
        // Up to 300 rounds of 50 ms, 15 s of simulated time; it returns false instead of failing,
        // so start() prints the result.
        repeat(300) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(10)
        }
        return done()
    }
}
