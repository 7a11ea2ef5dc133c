/*
 * Wraps an Android Dialog that trades a rewarded video for an unlock. Its analytics events are
 * named after the caller's from string plus a suffix. onEarnPoints logs and calls onLoading, which
 * disables the earn button, types a loading label and loads a fresh RewardedVideoAd into
 * adController. The load listener drives the rest: a loaded video is shown through showAd after
 * LOADING_MILLIS on the main-thread handler, and a failed load goes to onFailed, which re-enables
 * the button. Closing the video calls onRewarded or onWatched, depending on whether a reward
 * arrived first. Subclasses set their content with setContentLayout, which also shows the dialog.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.configs.AdUnitIds
import com.ss.common.Logger
import com.ss.common.ads.AdManager
import com.ss.common.ads.AdUnit
import com.ss.common.ads.RewardedVideoAd
import com.ss.common.ads.RewardedVideoListener
import com.ss.views.CodingTextView
import hacker.world.edex.R

/**
 * A dialog that unlocks something for a rewarded video. Earning loads the video
 * ([onLoading]); once loaded it is shown after a short loading screen ([onLoaded]); closing it
 * after the reward gives [onRewarded], before it [onWatched]; a failed load [onFailed].
 */
abstract class BaseDialog(
    val activity: Activity,
    val from: String,
    canDismiss: Boolean,
    @StyleRes theme: Int,
    fullScreen: Boolean,
    private val adUnit: AdUnit?
) {
    val context: Context get() = activity
    val location get() = from
    /**
     * Built in the constructor with the given style. All view lookups go through this one Dialog,
     * so views are found only after setContentLayout has set a layout.
     */
    val dialog = Dialog(activity, theme)
    var adController: RewardedVideoAd? = null
        private set
    /**
     * Bound to the main looper, so the delayed showAd runs on the UI thread whichever thread the
     * listener is called on.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        dialog.setCancelable(canDismiss)
        dialog.setOnDismissListener { onDismiss() }
        // Full screen stretches the window to MATCH_PARENT in both directions; otherwise the theme
        // decides the size.
        if (fullScreen) dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun log(msg: String) = Logger.d("BaseDialog", "$from: $msg")

    fun logEvent(suffix: String) = AnalyticsTracker.logEvent(activity, from + suffix)

    fun <T : View> findViewById(@IdRes id: Int): T? = dialog.findViewById(id)

    fun setContentLayout(@LayoutRes layout: Int) {
        dialog.setContentView(layout)
        // Setting the layout also opens the dialog, so this is the call that shows it.
        dialog.show()
    }

    fun setCancelableOnTouch(cancelable: Boolean) = dialog.setCanceledOnTouchOutside(cancelable)

    /**
     * Dismissing fires the dismiss listener set in init, so this also logs the "_dismiss" event
     * through onDismiss.
     */
    fun finishWithResult() = dialog.dismiss()

    /**
     * False both when no ad unit was given and when the given unit has not loaded.
     */
    fun isInterstitialLoaded() = adUnit?.isLoaded() == true

    fun refreshButtons() {
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = true
    }

    fun onEarnPoints() {
        logEvent("_earn")
        onLoading()
    }

    /**
     * Shows the loaded video, once.
     */
    fun showAd(controller: RewardedVideoAd) {
        // A controller that has not loaded is skipped with no onLoaded event and no video.
        if (!controller.isLoaded()) return
        onLoaded()
        controller.show()
    }

    open fun onLoading() {
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = false
        findViewById<CodingTextView>(R.id.button_ctv)?.typeText(context.getString(R.string.loading)) {}
        // A new controller is fetched for each attempt and kept in adController, replacing any
        // earlier one.
        val controller = AdManager.getRewardedVideoAd()
        adController = controller
        controller.load(activity, AdUnitIds.resolve(activity, AdUnitIds.rewardedVideoKey()), object : RewardedVideoListener {
            // Set by onRewarded and read when the video closes. Each onLoading call builds a new
            // listener, so this starts false for every attempt.
            private var rewarded = false

            override fun onRewardedVideoAdLoaded() {
                // Waits LOADING_MILLIS (800 ms), so the loading label stays visible before the
                // video opens.
                handler.postDelayed({ showAd(controller) }, LOADING_MILLIS)
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) = onFailed()

            override fun onRewarded(amount: Int) {
                rewarded = true
            }

            // This is an if/else, so exactly one of onRewarded or onWatched runs for each close.
            override fun onRewardedVideoAdClosed() = if (rewarded) onRewarded() else onWatched()

            override fun onRewardedVideoStarted() {}

            override fun onRewardedVideoCompleted() {}
        })
    }

    open fun onLoaded() = logEvent("_loaded")

    open fun onWatched() = logEvent("_watched")

    abstract fun onRewarded()

    /**
     * Re-enabling the earn button through refreshButtons lets the user start another load.
     */
    open fun onFailed() {
        logEvent("_failed")
        refreshButtons()
    }

    open fun onDismiss() = logEvent("_dismiss")

    open fun onCampaignDisplayed() = logEvent("_campaign")

    companion object {
        const val LOADING_MILLIS = 800L
    }
}
