/*
 * A thin wrapper that routes debug messages to Android's Log.d.
 */
package com.ss.common

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
