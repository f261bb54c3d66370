package com.zalvatia.sling.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvatia.sling.util.BrightSdkManager

/**
 * Custom factory for creating the MainViewModel. It provides the
 * 'application' and 'brightSdkManager' dependencies that the ViewModel needs.
 *
 * @param application The application instance.
 * @param brightSdkManager The SDK manager.
 */
@Suppress("UNCHECKED_CAST")
class MainViewModelFactory(
    private val application: Application,
    private val brightSdkManager: BrightSdkManager
) : ViewModelProvider.Factory {
    /**
     * Hands out only MainViewModel, built with the application and SDK manager given here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for MainViewModel or any supertype it satisfies; any other class throws below.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            return MainViewModel(application, brightSdkManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
