/*
 * Logs each interstitial slot's request, load and error as analytics events.
 */
package com.ss.berris.tracking

import android.app.Activity
import com.ss.berris.analytics.AnalyticsTracker

/**
 * Tracks the interstitial requests of each ad slot.
 */
class AdLoader(private val activity: Activity) {
    fun logRequest(slot: Int) = AnalyticsTracker.logEvent(activity, "ad_slot$slot", "request")

    /**
     * For example, slot 2 with "timeout" is logged as "ad_slot2_error_timeout".
     */
    fun logError(slot: Int, msg: String) = AnalyticsTracker.logEvent(activity, "ad_slot$slot", "error", msg)

    fun logLoaded(slot: Int) = AnalyticsTracker.logEvent(activity, "ad_slot$slot", "loaded")
}
