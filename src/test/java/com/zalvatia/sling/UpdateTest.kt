/*
 * Drives the app under Robolectric through its intro, both update flows and its dialog and
 * snackbar managers, with ProxyServer answering the update hosts. Helpers set the server routes
 * and the package manager's signatures before an activity is launched, because launching
 * MainActivity starts the update check by itself. Tests then wait for text in the Compose tree
 * with waitFor and read what the app started through startedIntents. The FileProvider cache is
 * cleared before each test so that content URIs point into that test's cache dir.
 */
package com.zalvatia.sling

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.provider.Settings
import androidx.compose.material3.SnackbarDuration
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalvatia.sling.feature.intro.IntroActivity
import com.zalvatia.sling.shared.manager.DialogManager
import com.zalvatia.sling.shared.manager.DialogRequest
import com.zalvatia.sling.shared.manager.SnackbarManager
import com.zalvatia.sling.shared.manager.SnackbarRequest
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

/**
 * The intro, both update paths and the dialog and snackbar managers in the running app. NATIVE
 * graphics gives these tests a Robolectric sandbox apart from the LEGACY ones (shared only with
 * ChannelGridTest's drawn case), so UpdateChecker's client is built there, after ProxyServer has
 * put its certificate in the JVM's trust store, and Conscrypt is off so that the JDK's trust
 * manager reads that store.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UpdateTest {
    /**
     * Order 0 makes ProxyServer the outer rule, so it is running before the Compose rule and
     * before any activity launches.
     */
    @get:Rule(order = 0)
    val server = ProxyServer()

    /**
     * An empty rule, because ActivityScenario launches the activities and the rule only finds the
     * Compose content they set.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Where the tests expect the download to land: archive info is registered on this path, and
     * the tests check whether the file survives or is deleted.
     */
    private val apk = File(application.cacheDir, "slingtv.apk")

    /** FileProvider keeps the roots of the first cache dir it saw; Robolectric gives each test a new one. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * With substring matching, a fragment such as "%" or "Update failed: " matches longer text.
     * Fetching all nodes returns false when nothing matches, where onNode would fail.
     */
    private fun exists(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails the test if the text has not appeared within 10 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { exists(text) }

    private fun newerVersion() {
        // The double slash is kept as the path is requested; versionCode 2 is what the app takes
        // as newer here.
        server.route("updates.example//download.php") {
            ProxyServer.json("""{"versionCode":2,"versionName":"2.0","url":"http://updates.example/sling-2.apk","changelog":"- Faster"}""")
        }
        // Slow enough for the progress screen to show.
        server.route("updates.example/sling-2.apk") {
            // 40,000 bytes at 8,000 bytes per 100 ms take about 500 ms in five chunks.
            MockResponse().setBody(Buffer().write(ByteArray(40_000))).throttleBody(8_000, 100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * The signature is set on the shadow of a fresh SigningInfo, because SigningInfo has no public
     * setter.
     */
    private fun signature(bytes: ByteArray) = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(bytes))) }

    /** A newer version whose APK is this package signed with [bytes]; the app is signed with 1, 2, 3. */
    private fun downloadSignedWith(bytes: ByteArray) {
        newerVersion()
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // This is the signing info of the installed app, which the downloaded archive is compared
        // against.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).signingInfo = signature(byteArrayOf(1, 2, 3))
        // Registered for apk's path, so the app reads this package name and the given signature
        // for the downloaded file: bytes 1, 2, 3 match the app, while 9, 9, 9 do not.
        shadowOf(application.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply {
            packageName = application.packageName
            signingInfo = signature(bytes)
        })
    }

    /**
     * generateSequence stops at the first null, so this drains every intent queued so far, and a
     * later call sees only intents started after it.
     */
    private fun startedIntents() = generateSequence { shadowOf(application).nextStartedActivity }.toList()

    @Test
    fun introPlaysToItsEndThenOpensMainActivityAndFinishes() {
        addPassThroughAvcDecoder()
        ActivityScenario.launch(IntroActivity::class.java).use { intro ->
            var finishing = false
            // Up to 300 steps of 50 ms, about 15 s. Each step advances both the main looper and
            // the Compose clock so that playback and UI move together. The short sleep gives
            // background threads time to run.
            repeat(300) {
                intro.onActivity { finishing = it.isFinishing }
                if (finishing) return@repeat
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                compose.mainClock.advanceTimeBy(50)
                Thread.sleep(5)
            }
            assertTrue(finishing)
            // The first intent queued is the one the intro started when it finished.
            assertEquals(MainActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun newerVersionDownloadsWithProgress_aMatchingSignedApkGoesToTheInstaller() {
        downloadSignedWith(byteArrayOf(1, 2, 3))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Downloading update...")
            // The progress text carries a percent sign. The throttled body keeps it on screen long
            // enough to be checked.
            assertTrue(exists("%"))
            waitFor("Installing update...")
            // Other activities may have been started as well, so the installer is picked by its
            // action. It must carry the APK MIME type, a FileProvider URI with the package's
            // ".provider" authority, and a read grant.
            val install = startedIntents().first { it.action == Intent.ACTION_VIEW }
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("${application.packageName}.provider", install.data!!.authority)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertTrue(apk.exists())
        }
    }

    @Test
    fun anApkNotSignedLikeTheAppIsDeleted_serverErrorsAndBadJsonFail() {
        // The archive is signed 9, 9, 9 against the app's 1, 2, 3, so the app deletes it and
        // starts no installer.
        downloadSignedWith(byteArrayOf(9, 9, 9))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Update failed: Downloaded APK does not match")
            assertFalse(apk.exists())
            assertTrue(startedIntents().none { it.action == Intent.ACTION_VIEW })
        }

        // The version route is replaced on the same server, and each new launch checks again. The
        // truncated JSON is matched only by its prefix, because the rest of that message comes
        // from the parser.
        server.route("updates.example//download.php") { MockResponse().setResponseCode(500) }
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Update failed: Failed to fetch version info") }
        server.route("updates.example//download.php") { ProxyServer.json("{\"versionCode\":") }
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Update failed: ") }
    }

    @Test
    fun withoutNotificationPermissionItAsksFirst_grantingDownloadsAgain() {
        // Unlike downloadSignedWith, this does not grant POST_NOTIFICATIONS, so the app asks for
        // it first.
        newerVersion()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("Grant Permission")
            compose.onNodeWithText("Grant Permission").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
                shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                // The permission is granted before the result is delivered by hand, because
                // Robolectric does not answer the request itself.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // No archive info is registered for the download, so the signature check refuses it.
            waitFor("Update failed: Downloaded APK does not match")
            // A single request shows that granting led to exactly one download.
            assertEquals(1, server.requestsTo("updates.example/sling-2.apk").size)
        }
    }

    @Test
    fun updateCheckerFindsANewerVersion_theDialogDownloadsThroughApkInstaller_laterDismisses() {
        // This is UpdateChecker's source, separate from the download.php route. Version 3 is
        // offered there.
        server.route("raw.githubusercontent.com/example-dev/Sling/refs/heads/main/version.json") {
            ProxyServer.json("""{"versionCode":3,"versionName":"3.0","url":"http://updates.example/sling-3.apk","changelog":"- New channels"}""")
        }
        server.route("updates.example/sling-3.apk") {
            MockResponse().setBody(Buffer().write(ByteArray(40_000))).throttleBody(8_000, 100, TimeUnit.MILLISECONDS)
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("DECLINE")
            compose.onNodeWithText("DECLINE").performClick()
            waitFor("Update Available")
            assertTrue(exists("A new version (3.0) is available.") && exists("- New channels"))

            // Not yet allowed to install packages: the rationale first, its button opens the setting.
            compose.onNodeWithText("Update").performClick()
            waitFor("Permission Required")
            compose.onNodeWithText("Grant Permission").performClick()
            // single() requires that the rationale's button started exactly one activity: the
            // unknown-sources setting for this package.
            val settings = startedIntents().single()
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
            assertEquals("package:${application.packageName}", settings.dataString)

            // Once installs are allowed, the update dialog is back, and pressing Update now
            // downloads.
            shadowOf(application.packageManager).setCanRequestPackageInstalls(true)
            waitFor("Update Available")
            compose.onNodeWithText("Update").performClick()
            waitFor("Downloading Update...")
            // After the download the dialog shows again. The installer intent is awaited
            // separately because it can come later.
            waitFor("Update Available")
            compose.waitUntil(10_000) { startedIntents().any { it.action == Intent.ACTION_VIEW } }

            // waitForIdle before the final assert confirms the dialog stays gone after Later, not
            // merely that it disappeared for a moment.
            compose.onNodeWithText("Later").performClick()
            compose.waitUntil { !exists("Update Available") }
            compose.waitForIdle()
            assertFalse(exists("Update Available"))
        }
    }

    @Test
    fun dialogAndSnackbarManagersShowTheirRequestsInTheRunningApp() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("DECLINE")
            compose.onNodeWithText("DECLINE").performClick()
            var granted = false
            // The request goes straight to DialogManager, with no screen involved, and its
            // callback records the grant.
            DialogManager.show(DialogRequest.PermissionRationale { granted = true })
            waitFor("This permission is required")
            compose.onNodeWithText("Grant Permission").performClick()
            compose.waitUntil { !exists("This permission is required") }
            assertTrue(granted)

            DialogManager.show(DialogRequest.PermissionRationale { })
            waitFor("This permission is required")
            // dismiss closes the shown dialog without any button being pressed.
            DialogManager.dismiss()
            compose.waitUntil { !exists("This permission is required") }

            // SnackbarManager.show is called inside a coroutine on the activity's lifecycleScope.
            scenario.onActivity { it.lifecycleScope.launch { SnackbarManager.show(SnackbarRequest("Saved", duration = SnackbarDuration.Long)) } }
            waitFor("Saved")
        }
    }
}
