/*
 * Gives subclassed dialogs a gate on premium. applyWithoutAd applies the result at once for a
 * premium user; otherwise it opens EarnPointsDialog and applies only when that dialog reports
 * APPLIED. Applying runs onFinish and then reports true to the optional Callback. BaseTutorial
 * adds to this: it saves its selected colours after that report, and reverts them when the dialog
 * is cancelled.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.impl.HomeAppResolver
import com.ss.berris.store.EarnPointsDialog
import com.ss.common.callback.Callback
import indi.shinado.piping.bridge.IConfigBridge

/**
 * A dialog whose choice is free for premium users and otherwise applied after a rewarded ad.
 * Cancelling it (back, outside) closes it without applying: [onClosed].
 */
abstract class BillingDialog(
    private val host: Activity,
    private val from: String,
    selfDialog: Boolean,
    @StyleRes theme: Int,
    absInterpolator: Boolean,
    private val config: Callback?
) : Dialog(host, theme) {

    init {
        // Only a cancel reaches onClosed. A plain dismiss, such as dismissDialog, does not fire
        // the cancel listener.
        setOnCancelListener { onClosed() }
    }

    fun activity() = host

    fun from() = from

    fun setCancelableOnOutside(cancelable: Boolean) = setCanceledOnTouchOutside(cancelable)

    /**
     * A compact dialog sits at the bottom of the screen.
     */
    fun setCompactMode(compact: Boolean) {
        // Passing false leaves the gravity as it is, so it does not undo an earlier bottom
        // placement.
        if (compact) window?.setGravity(Gravity.BOTTOM)
    }

    fun <T : View> findView(@IdRes id: Int): T? = findViewById(id)

    fun setLayout(@LayoutRes layout: Int) = setContentView(layout)

    fun showDialog() {
        show()
        // onLoaded runs after show, logging "<from>_shown" each time the dialog is opened this
        // way.
        onLoaded()
    }

    fun dismissDialog() = dismiss()

    fun isUnlocked() = HomeAppResolver(context).isPremium()

    fun applyWithoutAd() {
        // Premium users get the result with no ad.
        if (isUnlocked()) return applyResult()
        EarnPointsDialog(host, from, "").showWithCallback {
            // Any status other than APPLIED leaves the choice unapplied.
            if (it == IConfigBridge.Status.APPLIED) applyResult()
        }
    }

    open fun applyResult() {
        onFinish()
        config?.onResult(true)
    }

    open fun onFinish() {}

    open fun onLoaded() {
        AnalyticsTracker.logEvent(context, from + "_shown")
    }

    abstract fun onClosed()
}

/**
 * A tutorial step that previews colours: applying saves them, closing reverts them.
 */
abstract class BaseTutorial(
    activity: Activity,
    from: String,
    selfDialog: Boolean,
    @StyleRes theme: Int,
    absInterpolator: Boolean,
    config: Callback?
) : BillingDialog(activity, from, selfDialog, theme, absInterpolator, config) {

    abstract fun saveSelectedColors()

    open fun revertColors() {
        AnalyticsTracker.logEvent(context, eventKey() + "_revert")
    }

    fun eventKey() = from()

    fun setupItems() = showDialog()

    /**
     * The colours are saved only after the callback has been told the result.
     */
    override fun applyResult() {
        super.applyResult()
        saveSelectedColors()
    }

    override fun onClosed() = revertColors()
}
