/*
 * Defines fixed composable lambdas for the consent screen. Two of them are bold 16sp button labels
 * typed as RowScope content, and two are samples that render CustomConsentScreen.
 */
@file:Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:function-naming")

package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val consentAcceptButtonLabel: @Composable RowScope.() -> Unit = {
    Text("ACCEPT & CONTINUE", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
internal val consentDeclineButtonLabel: @Composable RowScope.() -> Unit = {
    Text("DECLINE", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
/**
 * Both samples pass empty callbacks, so accepting or declining in them has no effect. These two
 * lambdas are currently identical.
 */
internal val consentScreenSample: @Composable () -> Unit = {
    CustomConsentScreen(onConsentGiven = {}, onConsentDenied = {})
}
internal val consentScreenOtherSample: @Composable () -> Unit = {
    CustomConsentScreen(onConsentGiven = {}, onConsentDenied = {})
}
