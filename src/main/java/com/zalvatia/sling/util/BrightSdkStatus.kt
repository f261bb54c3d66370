/*
 * Immutable snapshot of opt-in and consent-dialog state, published by BrightSdkManager.
 */
package com.zalvatia.sling.util

data class BrightSdkStatus(
    val isOptedIn: Boolean,
    val needsConsentDialog: Boolean
)
