package com.zalvatia.sling.feature.flexibleupdate.manager

import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import kotlinx.coroutines.flow.StateFlow

/**
 * Single point of truth for the app's flexible-update state. Consumers
 * observe [updateFlowState] to follow the update.
 */
interface FlexibleUpdateManager {
    /**
     * Current state of the flexible update.
     */
    val updateFlowState: StateFlow<UpdateState>

    /**
     * Checks whether an update is available.
     */
    suspend fun checkForUpdate()

    /**
     * Applies the already-downloaded update.
     */
    fun completeUpdate()

    /**
     * Restarts the download when the update is waiting for permission.
     */
    fun retryUpdate()
}
