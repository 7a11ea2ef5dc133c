/*
 * Hands a URL to whichever app handles ACTION_VIEW for it.
 */
package com.ss.berris.web

import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlOpener {
    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context.
     */
    fun open(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
