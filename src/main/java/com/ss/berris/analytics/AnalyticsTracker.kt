/*
 * Every method joins its parts with underscores into one event name and passes it to send, which
 * writes it to the debug log.
 */
package com.ss.berris.analytics

import android.content.Context
import com.ss.common.Logger

/**
 * Records analytics events in the log, under the tag "Analytics".
 */
object AnalyticsTracker {
    private fun send(event: String) = Logger.d("Analytics", event)

    fun logAction(context: Context, from: String, action: String) = send("${from}_$action")

    fun logEvent(context: Context, event: String) = send(event)

    fun logEvent(context: Context, category: String, value: String) = send("${category}_$value")

    /**
     * For example, ("theme", "store", "Amber") is logged as "theme_store_Amber".
     */
    fun logEvent(context: Context, category: String, action: String, value: String) = send("${category}_${action}_$value")

    fun track(context: Context, name: String, action: String) = send("${name}_$action")
}
