package com.zalvatia.sling.feature.flexibleupdate.domain.model

/**
 * Steps of a flexible update, from the check to the installer.
 */
sealed class UpdateState {
    object None : UpdateState()
    data class Available(val updateInfo: UpdateInfo) : UpdateState()
    /**
     * progress is a percent; totalBytes is 0 while the server gives no length.
     */
    data class Downloading(
        val progress: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val updateInfo: UpdateInfo
    ) : UpdateState()
    object Downloaded : UpdateState()
    object Installing : UpdateState()
    object Installed : UpdateState()
    data class Failed(val error: Throwable) : UpdateState()
    data class PermissionRequired(val updateInfo: UpdateInfo) : UpdateState()
}
