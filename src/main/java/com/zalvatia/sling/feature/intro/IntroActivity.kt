/*
 * Plays an intro video with the screen kept awake, then opens the main activity. The video's end
 * is reported to IntroViewModel, and its shouldNavigateToMain flow drives a LaunchedEffect that
 * starts MainActivity and finishes this activity.
 */
package com.zalvatia.sling.feature.intro

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalvatia.sling.MainActivity
import com.zalvatia.sling.feature.intro.ui.viewmodel.IntroViewModel
import com.zalvatia.sling.feature.intro.ui.viewmodel.IntroViewModelFactory
import com.zalvatia.sling.ui.theme.FocusTV

class IntroActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep screen ON, prevent screensaver
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContent {
            FocusTV {
                // With a factory, viewModel() returns the same instance across recompositions and
                // configuration changes.
                val introViewModel: IntroViewModel = viewModel(factory = IntroViewModelFactory())
                // Collection pauses while the activity is below STARTED, so navigation cannot fire
                // in the background.
                val shouldNavigateToMain by introViewModel.shouldNavigateToMain.collectAsStateWithLifecycle()

                // Keyed on the flag, the effect reruns only when the value changes; false does
                // nothing.
                LaunchedEffect(shouldNavigateToMain) {
                    if (shouldNavigateToMain) {
                        navigateToMainActivity()
                    }
                }

                VideoPlayerScreen(
                    onVideoEnded = { introViewModel.onVideoEnded() }
                )
            }
        }
    }

    private fun navigateToMainActivity() {
        startActivity(MainActivity.newIntent(this@IntroActivity))
        finish() // Prevent returning to intro
    }

}
