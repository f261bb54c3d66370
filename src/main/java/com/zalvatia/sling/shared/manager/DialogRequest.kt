/*
 * Describes each kind of dialog that can be requested, with the callbacks the dialog calls back on
 * the user's choice.
 */
package com.zalvatia.sling.shared.manager

import com.zalvatia.sling.data.model.UpdateInfo

sealed interface DialogRequest {
    data class PermissionRationale(
        val onGrantPermission: () -> Unit
    ) : DialogRequest

    /**
     * downloadProgress is null unless given; the chosen UpdateInfo is passed back to
     * onUpdateClick.
     */
    data class Update(
        val updateInfo: UpdateInfo,
        val downloadProgress: Float? = null,
        val onUpdateClick: (UpdateInfo) -> Unit
    ) : DialogRequest

    data class Consent(
        val onConsentGiven: () -> Unit,
        val onConsentDenied: () -> Unit
    ) : DialogRequest
}
