package com.zalvatia.sling.feature.flexibleupdate.domain.repository

import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateInfo
import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import kotlinx.coroutines.flow.SharedFlow

/**
 * The *only* thing the rest of the app knows about "how updates are
 * checked / downloaded".
 */
interface FlexibleUpdateRepository {

    /**
     * Emits the current state of any in-progress flexible update.
     */
    val updateStateFlow: SharedFlow<UpdateState>

    /**
     * Checks if an update is available.
     */
    suspend fun checkAndFetchUpdateInfo()

    /**
     * Kicks off the (flexible) download of the update described by
     * [updateInfo]. Progress and completion are reported through
     * [updateStateFlow].
     */
    fun startDownload(updateInfo: UpdateInfo)

    /**
     * Applies an already-downloaded update.
     */
    fun completeFlexibleUpdate()
}
