/*
 * Holds at most one global dialog request, exposed read-only as a state flow; null means no dialog
 * is shown.
 */
package com.zalvatia.sling.shared.manager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object DialogManager {
    private val _dialogState = MutableStateFlow<DialogRequest?>(null)
    val dialogState = _dialogState.asStateFlow()

    /**
     * Replaces any request that is already shown.
     */
    fun show(request: DialogRequest) {
        _dialogState.value = request
    }

    fun dismiss() {
        _dialogState.value = null
    }
}
