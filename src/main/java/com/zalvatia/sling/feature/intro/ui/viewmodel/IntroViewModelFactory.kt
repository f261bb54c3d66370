/*
 * Creates IntroViewModel for a ViewModelProvider when the requested class is IntroViewModel or one
 * of its supertypes, and throws IllegalArgumentException for any other class.
 */
package com.zalvatia.sling.feature.intro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class IntroViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(IntroViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            IntroViewModel() as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
