/*
 * A tutorial step that lets the user choose one of four result-view layouts. Each selection is
 * previewed by posting a ResultChangedEvent with selectedPosition. Applying stores that position
 * in configs.resultView, dismisses and reports true, while onReset re-posts the value captured at
 * construction. When the resolved home string contains "result", the earn-points action applies
 * directly; otherwise it goes through applyWithoutAd.
 */
package com.ss.berris.dialogs

import android.app.Activity
import android.view.View
import com.ss.arison.result.horizontal.ResultChangedEvent
import com.ss.berris.impl.HomeAppResolver
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView
import hacker.world.edex.R
import org.greenrobot.eventbus.EventBus

class ResultTutorial(
    activity: Activity,
    withSkip: Boolean,
    callback: Callback?
) : TutorialDialog(activity, EventLogger.baseKey() + "_RS", true, withSkip, true, callback) {

    private val useResultStyle: Boolean = HomeAppResolver(activity).resolve().contains("result")
    /**
     * Snapshot of the stored layout taken at construction; onReset broadcasts it to undo any
     * preview.
     */
    private var resultView: Int = configs.resultView

    /**
     * Persists the chosen position after the base class handling, then closes and reports success.
     */
    override fun applyResult() {
        super.applyResult()
        configs.resultView = selectedPosition
        dismiss()
        invokeCallback(true)
    }

    override fun onReset() {
        EventBus.getDefault().post(ResultChangedEvent(resultView))
    }

    /**
     * Result-style homes skip the ad path and apply immediately.
     */
    override fun onEarnPoints() {
        if (useResultStyle) {
            applyResult()
        } else {
            applyWithoutAd()
        }
    }

    /**
     * With withSkip set, the subtitle view is hidden after the base views are built.
     */
    override fun setupViews() {
        super.setupViews()
        if (withSkip) {
            findViewById<View>(R.id.tutorial_subtitle)?.visibility = View.GONE
        }
    }

    /**
     * Four previews with a span count of 4 fit in one grid row; selectedPosition indexes into this
     * list.
     */
    override fun getItems(): List<Int> = listOf(R.drawable.results_1, R.drawable.results_2, R.drawable.results_3, R.drawable.results_4)

    override fun getSpanCount(): Int = 4

    override fun getTotalSteps(): Int = 5

    override fun getSubtitlesRes(): Int = R.array.tutorial_5

    /**
     * Shows the watch-ad label only when locked and not result style, and always posts a live
     * preview of the selection.
     */
    override fun onItemSelected() {
        if (!isUnlocked() && !useResultStyle) {
            findViewById<CodingTextView>(R.id.button_ctv)
                ?.typeText(context.getString(R.string.watch_ad_to_apply)) { }
        }

        EventBus.getDefault().post(ResultChangedEvent(selectedPosition))
    }
}
