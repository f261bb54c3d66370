/*
 * Shows a Compose Dialog that fills the screen, with a centred headline and two buttons. The
 * filled button calls onConsentGiven and the outlined one calls onConsentDenied. The dialog does
 * not hide itself, so the caller must stop composing it after either answer.
 */
package com.zalvatia.sling.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Full-screen consent for the BrightSDK opt-in. It closes only through one of its two answers.
 */
@Composable
fun CustomConsentScreen(
    onConsentGiven: () -> Unit,
    onConsentDenied: () -> Unit
) {
    // usePlatformDefaultWidth = false lets fillMaxSize take the whole window width instead of the
    // platform's narrower dialog width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // spacedBy with CenterVertically puts 24dp between the items and centres the group
        // vertically, and the 32dp padding keeps it off the screen edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "To get access to over 800 free channels instead of 20",
                style = MaterialTheme.typography.headlineLarge,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center
            )
            Button(onClick = onConsentGiven, content = consentAcceptButtonLabel)
            OutlinedButton(onClick = onConsentDenied, content = consentDeclineButtonLabel)
        }
    }
}
