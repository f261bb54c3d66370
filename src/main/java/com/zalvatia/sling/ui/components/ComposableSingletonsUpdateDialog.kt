/*
 * Defines the Update and Later button labels as RowScope content, and a sample that renders
 * UpdateDialog with a hand-built UpdateInfo.
 */
@file:Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "ktlint:standard:function-naming")

package com.zalvatia.sling.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalvatia.sling.data.model.UpdateInfo

internal val updateButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Update")
}
internal val updateLaterButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Later")
}
/**
 * The sample passes empty callbacks and a fixed downloadProgress of 0.5f. Its changelog entries
 * are separated by newline characters.
 */
internal val updateDialogSample: @Composable () -> Unit = {
    val mockUpdate = UpdateInfo(versionCode = 2, versionName = "1.0.1", url = "http://example.com/update.apk", changelog = "- Fixed critical bug\n- Added new feature\n- Improved performance")
    UpdateDialog(updateInfo = mockUpdate, onDismiss = {}, onUpdateClick = {}, downloadProgress = 0.5f)
}
