/*
 * Checks a remote version document, downloads a newer APK into the app's cache directory, checks
 * it against the installed app's package name and signing certificates, and opens the system
 * installer. Every outcome is published on one replaying shared flow. checkAndFetchUpdateInfo
 * emits None, PermissionRequired, Available or Failed, and after Available it calls startDownload.
 * startDownload emits Downloading progress, then Downloaded, then runs completeFlexibleUpdate on
 * the main thread. The downloaded file is shared through downloadedApkFile, which is set only
 * after the signature check passes, so an install cannot start before a verified download exists
 * in this instance.
 */
package com.zalvatia.sling.feature.flexibleupdate.data.repository

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateInfo
import com.zalvatia.sling.feature.flexibleupdate.domain.model.UpdateState
import com.zalvatia.sling.feature.flexibleupdate.domain.repository.FlexibleUpdateRepository

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.Request

class FlexibleUpdateRepositoryImpl(
    private val application: Application,
    private val applicationScope: CoroutineScope,
    private val okHttpClient: OkHttpClient,
    private val json: Json
) : FlexibleUpdateRepository {

    /**
     * With replay = 1, a collector that subscribes late still receives the most recent state, such
     * as a Downloaded emitted before the screen started collecting.
     */
    private val _updateStateFlow = MutableSharedFlow<UpdateState>(replay = 1)
    override val updateStateFlow: SharedFlow<UpdateState> = _updateStateFlow.asSharedFlow()

    /**
     * Written from the IO download coroutine and read by completeFlexibleUpdate on the main
     * thread. It stays null until a download has passed isSignedByInstalledApp.
     */
    private var downloadedApkFile: File? = null

    companion object {
        private const val VERSION_JSON_URL = "http://updates.example//download.php"
        private const val APK_FILE_NAME = "slingtv.apk"
    }

    /**
     * Runs on the IO dispatcher and reports through the flow instead of returning a value. Any
     * exception, including a malformed version document that fails decoding, becomes Failed.
     * Example: installed 41 and remote 42 leads to Available, while remote 41 or 40 leads to None.
     */
    override suspend fun checkAndFetchUpdateInfo() = withContext(Dispatchers.IO) {
        Log.d("UpdateRepo", "checkAndFetchUpdateInfo called.")
        try {
            // If the package lookup fails this is -1, so any remote code of 0 or more counts as
            // newer.
            val currentVersionCode = getCurrentAppVersionCode()
            Log.d("UpdateRepo", "Current app version code: $currentVersionCode")
            val request = Request.Builder().url(VERSION_JSON_URL).build()
            val response = okHttpClient.newCall(request).execute()

            if (!response.isSuccessful) {
                val errorMessage = "Failed to fetch version info: ${response.message}"
                response.close()
                Log.e("UpdateRepo", errorMessage)
                _updateStateFlow.emit(UpdateState.Failed(Exception(errorMessage)))
                return@withContext
            }

            // string() reads the whole body, which is small here, and closes it.
            val responseBody = response.body?.string()
            if (responseBody == null) {
                Log.e("UpdateRepo", "Empty response body from version server")
                _updateStateFlow.emit(UpdateState.Failed(Exception("Empty response body from version server")))
                return@withContext
            }

            val versionDto = json.decodeFromString<VersionDto>(responseBody)
            Log.d("UpdateRepo", "Remote version info: versionCode=${versionDto.versionCode}, url=${versionDto.url}")
            if (versionDto.versionCode > currentVersionCode) {
                Log.d("UpdateRepo", "Update available. Remote: ${versionDto.versionCode}, Current: $currentVersionCode")
                val updateInfo = UpdateInfo(
                    versionCode = versionDto.versionCode,
                    versionName = versionDto.versionName,
                    apkUrl = versionDto.url,
                    releaseNotes = versionDto.changelog
                )
                // On Android 13 and later without notification permission, no download starts
                // here. The UpdateInfo travels in PermissionRequired so that startDownload can
                // later be called with it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!hasNotificationPermission()) {
                        Log.d("UpdateRepo", "Notification permission required.")
                        _updateStateFlow.emit(UpdateState.PermissionRequired(updateInfo))
                        return@withContext
                    }
                }
                Log.d("UpdateRepo", "Update available, emitting UpdateState.Available and starting download.")
                _updateStateFlow.emit(UpdateState.Available(updateInfo))
                startDownload(updateInfo)
            } else {
                Log.d("UpdateRepo", "No update available. Remote: ${versionDto.versionCode}, Current: $currentVersionCode")
                _updateStateFlow.emit(UpdateState.None)
            }
        } catch (e: Exception) {
            val errorMessage = "Error during checkAndFetchUpdateInfo: ${e.message}"
            Log.e("UpdateRepo", errorMessage, e)
            _updateStateFlow.emit(UpdateState.Failed(e))
        }
    }

    /**
     * Returns at once. The work runs in applicationScope, so it is not cancelled along with the
     * caller's scope. Every failure, including a rejected signature, ends as Failed.
     */
    override fun startDownload(updateInfo: UpdateInfo) {
        applicationScope.launch(Dispatchers.IO) {
            Log.d("UpdateRepo", "startDownload called for ${updateInfo.apkUrl}")
            try {
                // This first emission with all zeros lets observers show a started state before
                // the connection opens.
                _updateStateFlow.emit(UpdateState.Downloading(0, 0, 0, updateInfo))
                val request = Request.Builder().url(updateInfo.apkUrl).build()
                val response = okHttpClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    val errorMessage = "Download failed: ${response.message}"
                    response.close()
                    Log.e("UpdateRepo", errorMessage)
                    throw Exception(errorMessage)
                }
                val body = response.body ?: throw Exception("Empty response body for APK download")
                // OkHttp reports -1 here when the server sends no length, which the loop below
                // treats as unknown.
                val total = body.contentLength()
                // The name is fixed, so each download overwrites the previous file in the cache.
                val file = File(application.cacheDir, APK_FILE_NAME)
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        var downloaded = 0L
                        var read: Int
                        while (input.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                            downloaded += read
                            // With an unknown total, percent and total stay 0 and only the byte
                            // count grows.
                            if (total <= 0) {
                                _updateStateFlow.emit(UpdateState.Downloading(0, downloaded, 0, updateInfo))
                            } else {
                                // Multiplying before dividing in Long keeps integer precision. For
                                // example, 4096 of 8192 bytes gives 409600 / 8192 = 50.
                                val percent = ((downloaded * 100) / total).toInt()
                                _updateStateFlow.emit(UpdateState.Downloading(percent, downloaded, total, updateInfo))
                            }
                        }
                    }
                }
                // Verification happens before the file is exposed through downloadedApkFile. A
                // rejected file is deleted so that it cannot be installed later.
                if (!isSignedByInstalledApp(file)) {
                    file.delete()
                    val errorMessage = "Downloaded APK does not match the installed app's package and signing certificate"
                    Log.e("UpdateRepo", errorMessage)
                    throw Exception(errorMessage)
                }
                downloadedApkFile = file
                Log.d("UpdateRepo", "APK downloaded to ${file.absolutePath}")
                _updateStateFlow.emit(UpdateState.Downloaded)
                // Starting the installer activity is done on the main thread.
                // completeFlexibleUpdate catches its own errors, so this call does not reach the
                // catch below.
                withContext(Dispatchers.Main) {
                    completeFlexibleUpdate()
                }
            } catch (e: Exception) {
                val errorMessage = "Error during startDownload: ${e.message}"
                Log.e("UpdateRepo", errorMessage, e)
                _updateStateFlow.emit(UpdateState.Failed(e))
            }
        }
    }

    /**
     * Not suspending, so it uses tryEmit, which can return false and drop the state instead of
     * waiting when the flow cannot accept it at once. The content URI uses the authority package
     * name plus ".provider".
     */
    override fun completeFlexibleUpdate() {
        Log.d("UpdateRepo", "completeFlexibleUpdate called.")
        val apkFile = downloadedApkFile
        if (apkFile == null) {
            val errorMessage = "No downloaded APK file found to install."
            Log.e("UpdateRepo", errorMessage)
            _updateStateFlow.tryEmit(UpdateState.Failed(IllegalStateException(errorMessage)))
            return
        }
        try {
            val uri = FileProvider.getUriForFile(application, "${application.packageName}.provider", apkFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Lets the installer read the content URI without the file itself being
                // world-readable.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Required because the activity is started from the Application context, which has
                // no task of its own.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            application.startActivity(intent)
            // This marks only that the installer was opened, not that installation finished.
            _updateStateFlow.tryEmit(UpdateState.Installing)
            Log.d("UpdateRepo", "Installation intent launched.")
        } catch (e: Exception) {
            val errorMessage = "Error during completeFlexibleUpdate: ${e.message}"
            Log.e("UpdateRepo", errorMessage, e)
            _updateStateFlow.tryEmit(UpdateState.Failed(e))
        }
    }

    /**
     * On Android P and later, toInt keeps only the low 32 bits of longVersionCode. Returns -1 if
     * the app's own package cannot be found.
     */
    private fun getCurrentAppVersionCode(): Int {
        return try {
            val pkgInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkgInfo.longVersionCode.toInt() else @Suppress("DEPRECATION") pkgInfo.versionCode
            Log.d("UpdateRepo", "App package name: ${application.packageName}, Current app version code retrieved: $code")
            code
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("UpdateRepo", "Package name not found: ${application.packageName}", e)
            -1
        }
    }

    /**
     * True only if the archive declares this app's package name and every certificate of the
     * installed app appears among the archive's certificates. Any missing info makes the result
     * false.
     */
    private fun isSignedByInstalledApp(apkFile: File): Boolean {
        val pm = application.packageManager
        val installedSigners: Array<Signature>
        val archiveSigners: Array<Signature>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
            if (archive.packageName != application.packageName) return false
            val archiveInfo = archive.signingInfo ?: return false
            // With a single signer, the rotation history is compared, so an APK signed with a
            // rotated key whose history contains the installed certificate still matches.
            archiveSigners = (if (archiveInfo.hasMultipleSigners()) archiveInfo.apkContentsSigners else archiveInfo.signingCertificateHistory) ?: return false
            val installedInfo = pm.getPackageInfo(application.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo ?: return false
            installedSigners = installedInfo.apkContentsSigners ?: return false
        } else {
            @Suppress("DEPRECATION")
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != application.packageName) return false
            @Suppress("DEPRECATION")
            archiveSigners = archive.signatures ?: return false
            @Suppress("DEPRECATION")
            installedSigners = pm.getPackageInfo(application.packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        }
        // The emptiness checks matter because all on an empty installed set would be true.
        return installedSigners.isNotEmpty() && archiveSigners.isNotEmpty() && installedSigners.all { it in archiveSigners }
    }

    private fun hasNotificationPermission(): Boolean {
        // Below Android 13 notifications need no runtime grant, so this is true without asking.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        Log.d("UpdateRepo", "Has notification permission: $granted")
        return granted
    }
}
