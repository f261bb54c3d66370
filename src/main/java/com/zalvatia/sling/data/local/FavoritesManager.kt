/*
 * A stateless object that reopens the same preferences file on every call, so all callers share
 * one store and no copy is cached here.
 */
package com.zalvatia.sling.data.local

import android.content.Context

/**
 * Favourite channel codes, the favourites-only filter and the user's BrightSDK consent, kept in
 * SharedPreferences.
 */
object FavoritesManager {
    private const val PREFS_NAME = "favorites_prefs"
    private const val KEY_FAVORITES = "favorite_channels"
    private const val KEY_SHOW_ONLY_FAVORITES = "show_only_favorites"
    private const val KEY_USER_CONSENT = "user_consent"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun loadFavorites(context: Context): Set<String> =
        prefs(context).getStringSet(KEY_FAVORITES, emptySet())!!.toSet()

    fun saveFavorites(context: Context, favorites: Set<String>) {
        prefs(context).edit().putStringSet(KEY_FAVORITES, favorites).apply()
    }

    fun loadShowOnlyFavorites(context: Context): Boolean =
        prefs(context).getBoolean(KEY_SHOW_ONLY_FAVORITES, false)

    fun saveShowOnlyFavorites(context: Context, show: Boolean) {
        prefs(context).edit().putBoolean(KEY_SHOW_ONLY_FAVORITES, show).apply()
    }

    fun loadUserConsent(context: Context): Boolean =
        prefs(context).getBoolean(KEY_USER_CONSENT, false)

    fun saveUserConsent(context: Context, consent: Boolean) {
        prefs(context).edit().putBoolean(KEY_USER_CONSENT, consent).apply()
    }
}
