/*
 * Shows an update dialog whose button opens a link chosen from a remotely configured string, and
 * logs the show and click actions for analytics.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.Context
import android.view.View

import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.web.UrlOpener
import com.ss.common.Logger
import com.ss.common.util.IntUtil

import config.FeatureFlags

import hacker.world.edex.R

class UpdateHelper(private val context: Context) {

    private fun onUpdateClick(from: String, pack: String, dialog: Dialog, @Suppress("UNUSED_PARAMETER") view: View) {
        AnalyticsTracker.logAction(context, from, "click")
        UrlOpener.open(context, pack)
        dialog.dismiss()
    }

    /**
     * A value with semicolons is split, and one entry is picked by the index IntUtil.random
     * returns for the entry count; for example, "a;b" yields "a" or "b". A value without
     * semicolons is returned whole.
     */
    fun getUpdateUrl(): String {
        val update = FeatureFlags().getString(FeatureFlags.updateUrlKey())
        return if (update.contains(";")) {
            val urls = update.split(";")
            val index = IntUtil.random(urls.size, 0)
            val rst = urls[index]
            Logger.d("UpdateHelper", "$update\n, $index, $rst")
            rst
        } else {
            Logger.d("UpdateHelper", update)
            update
        }
    }

    fun showUpdateDialog(from: String) {
        // The URL is chosen once per dialog, so the button opens the same link for the dialog's
        // whole life.
        val update = getUpdateUrl()

        AnalyticsTracker.logAction(context, from, "show")

        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_free_unlock_fail_n_update)
        // Failures from showing the dialog or finding the button are swallowed, which leaves
        // either no dialog or a button with no handler.
        try {
            dialog.show()
            dialog.findViewById<View>(R.id.btn_update)
                    .setOnClickListener { view ->
                        onUpdateClick(from, update, dialog, view)
                    }
        } catch (e: Exception) {
        }

    }
}
