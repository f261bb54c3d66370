/*
 * Wraps the BrightApi SDK for one Activity. initialize registers a status listener, starts the
 * SDK, seeds state from the stored choice and opens the consent screen unless that choice is 1.
 * Both the listener and the seeding write brightSdkStatus and webIndexingEnabled together, so
 * webIndexingEnabled always mirrors isOptedIn. The remaining methods only forward opt-in, opt-out
 * or consent requests to BrightApi and never write the flows; only initialize and its listener do.
 */
package com.zalvatia.sling.util

import android.app.Activity
import android.util.Log
import com.android.network.BrightApi
import com.android.network.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BrightSdkManager(private val activity: Activity) {

    companion object {
        private const val TAG = "BrightSdkManager"
    }

    val _brightSdkStatus = MutableStateFlow(BrightSdkStatus(isOptedIn = false, needsConsentDialog = false))
    val brightSdkStatus: StateFlow<BrightSdkStatus> = _brightSdkStatus.asStateFlow()

    private val _webIndexingEnabled = MutableStateFlow(false)
    val webIndexingEnabled: StateFlow<Boolean> = _webIndexingEnabled.asStateFlow()

    fun initialize() {
        // In the SDK's service process nothing is set up, so both flows keep their default of not
        // opted in and no dialog.
        if (BrightApi.isSvcProcess()) return

        val settings = Settings(activity).apply {
            setSkipConsent(true)
            setLanguage(Settings.ConsentLanguage.en)
            setBenefit("To get access to over 800 free channels instead of 20")
        }

        // Status codes reported by the SDK: 0 = consent shown, 1 = opted in, 4 = opted out
        settings.setOnStatusChange { status ->
            val newStatus: BrightSdkStatus = when (status) {
                1 -> {
                    BrightSdkStatus(isOptedIn = true, needsConsentDialog = false)
                }

                0 -> {
                    // Consent is reported to the SDK before the new status is published, each time
                    // code 0 arrives.
                    BrightApi.reportConsentShown(activity)
                    BrightSdkStatus(isOptedIn = false, needsConsentDialog = true)
                }

                4 -> {
                    BrightSdkStatus(isOptedIn = false, needsConsentDialog = false)
                }

                else -> _brightSdkStatus.value
            }
            // For unlisted codes newStatus is the current value, so this assignment changes
            // nothing.
            _brightSdkStatus.value = newStatus
            _webIndexingEnabled.value = newStatus.isOptedIn
        }

        BrightApi.init(activity, settings)
        Log.d(TAG, BrightApi.getChoice(activity).toString())
        // Unlike the listener, an unknown stored choice here falls back to not opted in with no
        // dialog instead of keeping the previous value.
        val currentChoice = BrightApi.getChoice(activity)
        val initialStatus = when(currentChoice) {
            1 -> BrightSdkStatus(true, false)
            0 -> BrightSdkStatus(false, true)
            4 -> BrightSdkStatus(false, false)
            else -> BrightSdkStatus(false, false)
        }
        _brightSdkStatus.value = initialStatus
        _webIndexingEnabled.value = initialStatus.isOptedIn

        // Any stored choice other than 1, including an opt-out, reopens the consent screen on
        // every initialize.
        if (currentChoice != 1) {
            BrightApi.showConsent(activity)
        }
    }


    fun handleConsentDecision(wasGiven: Boolean) {
        if (wasGiven) {
            BrightApi.externalOptIn(activity)
        } else {
            BrightApi.optOut(activity)
        }
    }

    fun toggleOptInStatus(shouldBeOptedIn: Boolean) {
        if (shouldBeOptedIn) {
            // The consent screen is shown whether or not the user is already opted in.
            if(!_brightSdkStatus.value.isOptedIn) {
                BrightApi.showConsent(activity)
            } else {
                BrightApi.showConsent(activity)
            }
        } else {
            // Opting out goes straight to the SDK with no confirmation screen, unlike opting in.
            BrightApi.optOut(activity)
        }
    }

    fun showBrightSdkConsentScreen() {
        BrightApi.showConsent(activity)
    }
}
