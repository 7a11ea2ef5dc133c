package com.ss.berris.launcher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

class PremiumChecker(private val context: Context) {

    /**
     * Exit is offered while this app is the default home.
     */
    fun shouldShowExit() = context.packageManager
        .resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY)
        ?.activityInfo?.packageName == context.packageName

    /**
     * Opens the system's choice of home app.
     */
    fun resetDefaultHome() = context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
