/*
 * Mirrors the repository's update-state stream into a StateFlow that starts at None and then holds
 * the latest emitted state. It forwards check and complete calls straight to the repository. The
 * collector started in init runs in the supplied application scope for as long as that scope
 * lives. Retry reads the mirrored state, so it acts only after the repository has emitted
 * PermissionRequired.
 */
package com.zalvatia.sling.feature.flexibleupdate.manager.internal

import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import com.zalvatia.sling.feature.flexibleupdate.domain.repository.FlexibleUpdateRepository
import com.zalvatia.sling.feature.flexibleupdate.manager.FlexibleUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FlexibleUpdateManagerImpl(
    private val flexibleUpdateRepository: FlexibleUpdateRepository,
    private val applicationScope: CoroutineScope
) : FlexibleUpdateManager {

    /**
     * Starting at None gives observers a value before the repository emits anything.
     */
    private val _updateStateStream = MutableStateFlow<UpdateState>(UpdateState.None)
    override val updateFlowState: StateFlow<UpdateState> = _updateStateStream.asStateFlow()

    init {
        applicationScope.launch {
            // Each emission overwrites the current value, and StateFlow skips a value equal to the
            // one it already holds.
            flexibleUpdateRepository.updateStateFlow.collect { newState ->
                _updateStateStream.value = newState
            }
        }
    }

    override suspend fun checkForUpdate() {
        flexibleUpdateRepository.checkAndFetchUpdateInfo()
    }

    override fun completeUpdate() {
        flexibleUpdateRepository.completeFlexibleUpdate()
    }

    override fun retryUpdate() {
        // Only PermissionRequired restarts the download, reusing that state's updateInfo; every
        // other state, including None before any emission, is ignored.
        when (val state = _updateStateStream.value) {
            is UpdateState.PermissionRequired ->
                flexibleUpdateRepository.startDownload(state.updateInfo)
            else -> {
            }
        }
    }
}
