/*
 * Fetches an update package with OkHttp into one fixed file in the app's cache directory, then
 * opens it with an ACTION_VIEW intent through a FileProvider content URI so the system installer
 * can read it. The download runs on the IO dispatcher, and the installer is launched only after
 * the file is fully written. Any exception along the way is logged and the call returns normally.
 */
package com.zalvatia.sling.util

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.zalvatia.sling.data.model.UpdateInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update's APK into the cache dir and hands it to the package installer.
 */
class ApkInstaller(private val context: Context) {

    companion object {
        private const val TAG = "ApkInstaller"
        /**
         * With one fixed name, each download overwrites the previous package.
         */
        private const val APK_FILE_NAME = "update.apk"
    }

    private val client = OkHttpClient()

    /**
     * Reports progress from 0 to 1 while the server gives a length. A failed download is logged
     * and starts no installer.
     */
    suspend fun downloadAndInstall(updateInfo: UpdateInfo, onProgress: (Float) -> Unit) {
        try {
            // onProgress is called from inside this IO block, so it runs on a background thread,
            // not on the caller's.
            val file = withContext(Dispatchers.IO) {
                client.newCall(Request.Builder().url(updateInfo.url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw Exception("Download failed: ${response.code}")
                    val body = response.body ?: throw Exception("Empty response body for APK download")
                    // contentLength is -1 when the server sends no length, and then only the
                    // initial 0 is reported.
                    val total = body.contentLength()
                    val file = File(context.cacheDir, APK_FILE_NAME)
                    onProgress(0f)
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var downloaded = 0L
                            var read: Int
                            while (input.read(buffer).also { read = it } != -1) {
                                output.write(buffer, 0, read)
                                downloaded += read
                                // The guard avoids dividing by zero or by -1. With a total of
                                // 1,000,000, the first 8192-byte read reports 0.008192.
                                if (total > 0) onProgress(downloaded.toFloat() / total)
                            }
                        }
                    }
                    file
                }
            }
            // FileProvider throws IllegalArgumentException when no provider has this authority or
            // the file lies outside its configured paths, and the catch below logs it.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Without NEW_TASK, starting an activity from a non-Activity context throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Update download failed", e)
        }
    }
}
