/*
 * Shows at most one dialog, chosen by whichever DialogRequest variant DialogManager currently
 * holds; a null state shows nothing. The dialogs' buttons call the request's own handlers, and
 * most of them then call DialogManager.dismiss to clear the state, which removes the dialog on the
 * next recomposition.
 */
package com.zalvatia.sling.shared.factory

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.zalvatia.sling.shared.manager.DialogManager
import com.zalvatia.sling.shared.manager.DialogRequest
import com.zalvatia.sling.ui.components.CustomConsentScreen
import com.zalvatia.sling.ui.components.PermissionRationaleDialog
import com.zalvatia.sling.ui.components.UpdateDialog

@Composable
fun ThemedDialogFactory() {
    // collectAsState recomposes this function on each new request, so replacing the request swaps
    // the dialog shown.
    val dialogRequest = DialogManager.dialogState.collectAsState().value

    when (dialogRequest) {
        is DialogRequest.Update -> {
            val updateInfo = dialogRequest.updateInfo
            val downloadProgress = dialogRequest.downloadProgress
            // Unlike the other branches, the update action does not dismiss, so the dialog stays
            // open after the click until onDismiss clears it.
            UpdateDialog(
                updateInfo = updateInfo,
                onUpdateClick = { dialogRequest.onUpdateClick(it) },
                onDismiss = { DialogManager.dismiss() },
                downloadProgress = downloadProgress
            )
        }
        is DialogRequest.PermissionRationale -> {
            PermissionRationaleDialog(
                onGrantPermission = {
                    dialogRequest.onGrantPermission()
                    DialogManager.dismiss()
                },
                onDismiss = { DialogManager.dismiss() }
            )
        }
        is DialogRequest.Consent -> {
            CustomConsentScreen(
                onConsentGiven = {
                    dialogRequest.onConsentGiven()
                    DialogManager.dismiss()
                },
                onConsentDenied = {
                    dialogRequest.onConsentDenied()
                    DialogManager.dismiss()
                }
            )
        }
        null -> {
            // Do nothing when there's no dialog request
        }
    }
}
