package com.ss.berris.configs

import android.content.Context

/**
 * Ad unit ids are string resources named by their key.
 */
object AdUnitIds {
    fun resolve(context: Context, key: String): String =
        context.getString(context.resources.getIdentifier(key, "string", context.packageName))

    fun rewardedVideoKey() = "ad_rewarded_video"
}
