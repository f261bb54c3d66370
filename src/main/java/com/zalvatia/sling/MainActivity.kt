/*
 * Shows the app's main screen or, while an in-app update is under way, a full-screen update status
 * in its place, chosen from the flexible update manager's state flow. onCreate takes that manager
 * from the application container, starts the lazily built BrightSdkManager (the same instance the
 * view model factory receives), builds the repository and sets the Compose content. onResume asks
 * the manager to check for updates, and a granted notification permission asks it to retry. Dialog
 * and snackbar hosts are drawn on top of whichever screen is showing.
 */
package com.zalvatia.sling

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import com.zalvatia.sling.feature.flexibleupdate.manager.FlexibleUpdateManager
import com.zalvatia.sling.shared.factory.ThemedDialogFactory
import com.zalvatia.sling.shared.factory.ThemedSnackbarFactory
import com.zalvatia.sling.ui.MainViewModel
import com.zalvatia.sling.ui.MainViewModelFactory
import com.zalvatia.sling.ui.screens.MainScreen
import com.zalvatia.sling.ui.theme.FocusTVTheme
import com.zalvatia.sling.util.BrightSdkManager
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Lazy so that the instance is first built when the view model factory or onCreate asks for
     * it, and both of them get that one instance.
     */
    private val brightSdkManager by lazy { BrightSdkManager(this) }
    private val viewModel: MainViewModel by viewModels {
        MainViewModelFactory(application, brightSdkManager)
    }

    /**
     * Assigned in onCreate. The permission callback and onResume read it, and both only run after
     * onCreate in the activity lifecycle.
     */
    private lateinit var flexibleUpdateManager: FlexibleUpdateManager

    /**
     * Registered as a property initializer because launchers must be registered before the
     * activity reaches STARTED.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Only a grant retries. A denial leaves updateState unchanged, so the permission
            // screen stays on display.
            flexibleUpdateManager.retryUpdate()
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MainActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableEdgeToEdge()

        val appContainer = (application as SlingApplication).appContainer
        flexibleUpdateManager = appContainer.flexibleUpdateManager

        lifecycleScope.launch {
            // Statuses are collected but not acted on here.
            brightSdkManager.brightSdkStatus.collect { status ->

            }
        }
        brightSdkManager.initialize()
        val seedManager = SeedManager(this)
        // Built on every onCreate with the activity's lifecycleScope, so a recreated activity gets
        // a new repository. Coroutines it launches in that scope end when this activity is
        // destroyed.
        val repository = SlingRepository(context = this, scope = lifecycleScope, seedManager = seedManager)

        setContent {
            FocusTVTheme() {
                // Each new value from updateFlowState recomposes this block and re-runs the state
                // switch below.
                val updateState by flexibleUpdateManager.updateFlowState.collectAsState()

                LaunchedEffect(updateState) {
                    Log.d("UpdateFlowState", "Current UpdateState: $updateState")
                }

                when (val state = updateState) {
                    // Only None and Installed show the main screen. Every other state replaces it
                    // completely until the state returns to one of these two.
                    UpdateState.None, UpdateState.Installed -> MainScreen(viewModel, repository)
                    is UpdateState.Available -> UpdateScreenContent(message = "Update available. Starting download...")
                    is UpdateState.Downloading -> UpdateScreenContent(progress = state)
                    UpdateState.Downloaded -> {
                        // Keyed on Unit, so completeUpdate is called once while this branch stays
                        // composed. If the state leaves Downloaded and later returns to it, the
                        // effect runs again.
                        LaunchedEffect(Unit) { flexibleUpdateManager.completeUpdate() }
                        UpdateScreenContent(message = "Update downloaded. Finishing installation...")
                    }
                    UpdateState.Installing -> UpdateScreenContent(message = "Installing update...")
                    is UpdateState.Failed -> UpdateScreenContent(message = "Update failed: ${state.error.localizedMessage ?: "Unknown error"}")
                    is UpdateState.PermissionRequired -> {
                        PermissionRequestScreen {
                            // POST_NOTIFICATIONS is a runtime permission only from Android 13. On
                            // older versions the button does nothing, and the screen stays until
                            // the state changes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                    }
                }
                // Hosted once, over whichever screen shows, so DialogManager and SnackbarManager
                // requests appear anywhere in the app.
                ThemedDialogFactory()
                // A full-size box aligned to the bottom centre places the snackbar at the bottom
                // edge without moving the screens beneath it.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                    // Remembered so that the same host state, with any snackbar it is showing,
                    // survives recomposition.
                    ThemedSnackbarFactory(snackbarHostState = remember { SnackbarHostState() })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so an update published
        // while the app was in the background is found on return.
        lifecycleScope.launch {
            flexibleUpdateManager.checkForUpdate()
        }
    }

}

/**
 * A centred message, or while downloading a progress bar with its percent.
 */
@Composable
fun UpdateScreenContent(message: String? = null, progress: UpdateState.Downloading? = null) {
    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        if (progress != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // progress is read as a percent, for example 45 shows "45%" here and fills the bar
                // to 45 / 100f = 0.45.
                Text("Downloading update... ${progress.progress}%", color = MaterialTheme.colorScheme.onBackground)
                LinearProgressIndicator(progress = { progress.progress / 100f }, modifier = Modifier.fillMaxWidth())
            }
        } else {
            // With neither argument given, message.orEmpty() shows an empty text instead of
            // failing on null.
            Text(message.orEmpty(), color = MaterialTheme.colorScheme.onBackground, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Explains why the notification permission is asked for before the update downloads.
 */
@Composable
fun PermissionRequestScreen(onRequest: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text(
            "An update is ready. Allow notifications so the app can show the download's progress.",
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center
        )
        // The button only forwards the click to onRequest. Whether anything happens depends on the
        // caller's lambda.
        Button(onClick = onRequest, content = ComposableSingletonsMainActivity.grantPermissionButtonLabel)
    }
}
