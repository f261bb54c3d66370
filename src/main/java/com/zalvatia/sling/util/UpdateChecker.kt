/*
 * Compares the installed version code with a version.json fetched over HTTP and returns the remote
 * UpdateInfo only when it is strictly newer. checkForUpdates switches to the IO dispatcher, then
 * calls fetchRemoteUpdateInfo and getCurrentVersionCode. It turns network errors, HTTP errors,
 * parse errors and a failed package lookup into null with a log entry, so callers only need a null
 * check. The client and parser are created once and shared across calls.
 */
package com.zalvatia.sling.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.zalvatia.sling.data.model.UpdateInfo
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateChecker {

    private const val VERSION_JSON_URL = "https://raw.githubusercontent.com/example-dev/Sling/refs/heads/main/version.json"
    private const val TAG = "UpdateChecker"

    private val client = OkHttpClient()
    /**
     * Extra fields in the remote file are ignored, but a missing required field still throws
     * during decoding and ends as null through the catch in checkForUpdates.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Checks for updates from the remote JSON file.
     *
     * @param context The application context to get the current version.
     * @return An UpdateInfo object if a new version is available, otherwise null.
     */
    suspend fun checkForUpdates(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val remoteInfo = fetchRemoteUpdateInfo()
            remoteInfo ?: return@withContext null // Exit if remote info is null

            val currentVersionCode = getCurrentVersionCode(context)
            // -1 means the package lookup failed and counts as no update. With remote 12 and
            // installed 11 the info is returned; with 12 and 12 the result is null.
            if (currentVersionCode != -1L && remoteInfo.versionCode > currentVersionCode) {
                Log.i(TAG, "New update found. Version: ${remoteInfo.versionName} (${remoteInfo.versionCode})")
                return@withContext remoteInfo
            } else {
                Log.i(TAG, "App is up to date. Current version: $currentVersionCode")
                return@withContext null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking for updates", e)
            return@withContext null
        }
    }

    private suspend fun fetchRemoteUpdateInfo(): UpdateInfo? {
        val request = Request.Builder().url(VERSION_JSON_URL).build()
        return try {
            // The blocking execute runs on the IO dispatcher set up by checkForUpdates, its only
            // caller.
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // A missing body gives null, which the caller treats the same as no update.
                response.body?.string()?.let {
                    json.decodeFromString<UpdateInfo>(it)
                }
            } else {
                Log.e(TAG, "Failed to fetch update info: ${response.code}")
                response.close()
                null
            }
        } catch (e: IOException) {
            Log.e(TAG, "Network error fetching update info", e)
            null
        }
    }

    private fun getCurrentVersionCode(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // PackageInfoCompat returns the version code as a Long on every API level.
            PackageInfoCompat.getLongVersionCode(packageInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Could not get package info", e)
            -1L
        }
    }
}
