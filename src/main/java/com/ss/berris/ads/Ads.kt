package com.ss.berris.ads

import android.content.Context
import com.ss.berris.configs.AdUnitIds
import com.ss.berris.impl.HomeAppResolver
import config.FeatureFlags

object AdPolicy {
    /**
     * Premium users get no ads; a location and slot can be switched off by the flag
     * "ad_<location>_<slot>".
     */
    fun shouldLoad(context: Context, location: String, slot: Int) =
        !HomeAppResolver(context).isPremium() && FeatureFlags().getBoolean(context, "ad_${location}_$slot", true)
}

object AdSlots {
    fun currentSlot() = 1

    fun adId(context: Context, slot: Int) = AdUnitIds.resolve(context, "ad_interstitial_$slot")
}
