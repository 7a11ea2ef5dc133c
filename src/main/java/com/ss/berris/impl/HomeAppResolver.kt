/*
 * Reads and writes the user's style and ownership state in the private SharedPreferences file
 * "home_app". Nothing is cached, so each getter sees the latest write from any instance.
 */
package com.ss.berris.impl

import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * The home app's style and what the user owns: premium, unlocked features and items ("color",
 * "widget5", …), watched ads.
 */
class HomeAppResolver(private val context: Context) {
    private val prefs = context.getSharedPreferences("home_app", Context.MODE_PRIVATE)

    /**
     * Falls back to this app's own package name when no home app is stored.
     */
    fun resolve(): String = prefs.getString("home_app", context.packageName)!!

    fun currentLayout() = prefs.getInt("layout", 0)

    /**
     * True when any enabled input method belongs to this package.
     */
    fun isImeEnabled() = (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .enabledInputMethodList.any { it.packageName == context.packageName }

    fun isPremium() = prefs.getBoolean("premium", false)

    fun setPremium(premium: Boolean) = prefs.edit().putBoolean("premium", premium).apply()

    fun unlockedItems(): Set<String> = prefs.getStringSet("unlocked", emptySet())!!

    /**
     * For example, {"color", "widget5"} becomes "color;widget5"; the set's iteration order decides
     * the sequence.
     */
    fun unlockedConfigs() = unlockedItems().joinToString(";")

    fun unlock(key: String): Boolean {
        // A new set is built with plus rather than by editing the returned set, which
        // SharedPreferences requires. Adding a key twice leaves the set unchanged.
        prefs.edit().putStringSet("unlocked", unlockedItems() + key).apply()
        return true
    }

    fun markFreeTrialStarted(started: Boolean) = prefs.edit().putBoolean("free_trial", started).apply()

    fun getWatchedAdCount() = prefs.getInt("watched_ads", 0)

    /**
     * Returns the new total, for example 2 plus 1 stores and returns 3.
     */
    fun addWatchedAdCount(delta: Int) = (getWatchedAdCount() + delta).also { prefs.edit().putInt("watched_ads", it).apply() }
}
