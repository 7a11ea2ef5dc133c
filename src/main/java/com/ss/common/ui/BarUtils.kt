/*
 * Sets the given activity window's status bar color to black.
 */
package com.ss.common.ui

import android.app.Activity
import android.graphics.Color

object BarUtils {
    fun setup(activity: Activity) {
        activity.window.statusBarColor = Color.BLACK
    }
}
