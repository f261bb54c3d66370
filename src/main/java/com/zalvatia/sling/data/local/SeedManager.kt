package com.zalvatia.sling.data.local

import android.content.Context
import java.util.UUID

/**
 * A random device id, made on first use and kept in SharedPreferences, so it stays the same
 * across starts.
 */
class SeedManager(context: Context) {
    private val prefs = context.getSharedPreferences("seed_prefs", Context.MODE_PRIVATE)

    fun getSeed(): String {
        return prefs.getString(KEY_SEED, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_SEED, it).apply()
        }
    }

    companion object {
        private const val KEY_SEED = "device_seed"
    }
}
