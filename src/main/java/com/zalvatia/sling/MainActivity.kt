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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import com.zalvatia.sling.data.SlingRepository
import com.zalvatia.sling.data.local.SeedManager
import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import com.zalvatia.sling.feature.flexibleupdate.manager.FlexibleUpdateManager
import com.zalvatia.sling.ui.MainViewModel
import com.zalvatia.sling.ui.MainViewModelFactory
import com.zalvatia.sling.ui.screens.MainScreen
import com.zalvatia.sling.ui.theme.FocusTVTheme
import com.zalvatia.sling.util.BrightSdkManager
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val brightSdkManager by lazy { BrightSdkManager(this) }
    /**
     * The factory needs the lazily created brightSdkManager, so it is first built when the view
     * model is first requested.
     */
    private val viewModel: MainViewModel by viewModels {
        MainViewModelFactory(application, brightSdkManager)
    }

    /**
     * Assigned in onCreate before setContent, which is before the UI or the permission callback
     * can read it.
     */
    private lateinit var flexibleUpdateManager: FlexibleUpdateManager

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the activity is started. The update is retried only when the permission is granted.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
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
        val repository = SlingRepository(context = this, scope = lifecycleScope, seedManager = seedManager)

        setContent {
            FocusTVTheme() {
                val updateState by flexibleUpdateManager.updateFlowState.collectAsState()

                LaunchedEffect(updateState) {
                    Log.d("UpdateFlowState", "Current UpdateState: $updateState")
                }

                when (val state = updateState) {
                    // With no update pending or once one is installed, the normal screen is shown.
                    UpdateState.None, UpdateState.Installed -> MainScreen(viewModel, repository)
                    is UpdateState.Available -> UpdateScreenContent(message = "Update available. Starting download...")
                    is UpdateState.Downloading -> UpdateScreenContent(progress = state)
                    UpdateState.Downloaded -> {
                        // Keyed on Unit, so completeUpdate runs once each time the Downloaded
                        // branch enters composition, not on every recomposition.
                        LaunchedEffect(Unit) { flexibleUpdateManager.completeUpdate() }
                        UpdateScreenContent(message = "Update downloaded. Finishing installation...")
                    }
                    UpdateState.Installing -> UpdateScreenContent(message = "Installing update...")
                    is UpdateState.Failed -> UpdateScreenContent(message = "Update failed: ${state.error.localizedMessage ?: "Unknown error"}")
                    is UpdateState.PermissionRequired -> {
                        PermissionRequestScreen {
                            // The runtime notification permission exists only from API 33.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the update check repeats each time the activity returns to the
        // foreground.
        lifecycleScope.launch {
            flexibleUpdateManager.checkForUpdate()
        }
    }

}
