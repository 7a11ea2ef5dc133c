/*
 * Lets a caller apply an item for free, either at once or through a preview dialog. The outcome is
 * reported through onResult.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.common.WrapImageLoader
import com.ss.views.CodingTextView
import hacker.world.edex.R
import indi.shinado.piping.bridge.IConfigBridge

/**
 * Applies an item for free: at once with autoApply, otherwise after the user confirms in a
 * preview dialog (APPLIED), or not when it is closed (NONE).
 */
class ApplyFlow(private val activity: Activity, private val from: String, private val previewUrl: String) {

    fun start(autoApply: Boolean, onResult: (IConfigBridge.Status) -> Unit) {
        AnalyticsTracker.logEvent(activity, "apply4free", from)
        if (autoApply) return onResult(IConfigBridge.Status.APPLIED)
        // Only the button turns this into APPLIED. The dismiss listener reports whatever status
        // holds, so a back press or outside tap gives NONE.
        var status = IConfigBridge.Status.NONE
        Dialog(activity, R.style.MGDialog).apply {
            setContentView(R.layout.dialog_earn_point_4_limited_time_offer)
            findViewById<ImageView>(R.id.preview)?.let {
                it.alpha = 1f
                WrapImageLoader.getInstance().displayImage(previewUrl, it)
            }
            // The earn-points layout is reused, with its button relabelled "apply".
            findViewById<CodingTextView>(R.id.button_ctv)?.setText(R.string.apply)
            findViewById<View>(R.id.btn_earn_points)?.setOnClickListener {
                status = IConfigBridge.Status.APPLIED
                dismiss()
            }
            // onResult runs once per dialog, on any kind of dismissal.
            setOnDismissListener { onResult(status) }
            show()
        }
    }
}
