package com.ss.berris.impl

import config.FeatureFlags

object BuildFlavor {
    fun current() = "google"

    /**
     * Ads use the ad networks' test units.
     */
    fun isTestMode() = true

    /**
     * Locked plugins can also be unlocked by watching a rewarded ad.
     */
    fun isAdUnlockEnabled() = FeatureFlags().getBoolean("ad_unlock")

    fun isDebug() = false
}
