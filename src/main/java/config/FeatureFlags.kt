/*
 * Reads flags from the feature_flags preferences. getString and the one-argument getBoolean fall
 * back to DEFAULTS; the other getters take their fallback from the caller, and Keys and the
 * companion supply key names and default values for them. Each access looks the preferences up
 * again through App.context, so instance can hand out a new object every time and still read the
 * same stored values.
 */
package config

import android.content.Context
import com.ss.common.App

/**
 * Remote feature flags, kept in the "feature_flags" preferences; a flag never set has its default.
 */
class FeatureFlags {
    private val prefs get() = App.context.getSharedPreferences("feature_flags", Context.MODE_PRIVATE)

    /**
     * A key that is missing from DEFAULTS, or whose default is not a string, falls back to the
     * empty string.
     */
    fun getString(key: String): String = prefs.getString(key, DEFAULTS[key] as? String ?: "")!!

    fun getBoolean(key: String) = prefs.getBoolean(key, DEFAULTS[key] as? Boolean ?: false)

    /**
     * Uses the caller's default and not DEFAULTS, so display_ad_on_dismiss read here with false
     * gives false until a value is stored.
     */
    fun getBoolean(context: Context, key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun getInt(context: Context, key: String, default: Int) = prefs.getInt(key, default)

    fun setInterstitialDisplayConfig(config: String) = prefs.edit().putString("interstitial_display", config).apply()

    fun setInterstitialLoadConfig(config: String) = prefs.edit().putString("interstitial_load", config).apply()

    fun keyLockConfigs() = "lock_configs"

    fun keyShowPurchaseDialog() = "show_purchase_dialog"

    object Keys {
        fun removeAdCount() = "remove_ad_count"
        /**
         * Passed as the default to getInt for remove_ad_count, so the result is 3 until a value is
         * stored.
         */
        fun removeAdCountDefault() = 3
        fun applyOnRewarded() = "apply_on_rewarded"
        fun displayAdOnDismiss() = "display_ad_on_dismiss"
        fun applyForFreeLimit() = "apply_for_free_limit"
    }

    companion object {
        private val DEFAULTS = mapOf(
            "lock_configs" to true,
            "show_purchase_dialog" to true,
            "display_ad_on_dismiss" to true,
            "update_url" to "https://play.google.com/store/apps/details?id=hacker.world.edex"
        )

        val instance get() = FeatureFlags()

        fun updateUrlKey() = "update_url"
        fun freeTrialKey() = "free_trial"
        fun freeTrialDefault() = false
        fun interstitialDisplayConfig() = "{\"minIntervalSeconds\":60}"
        fun interstitialLoadConfig() = "{\"preload\":true}"
    }
}
