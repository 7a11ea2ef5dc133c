/*
 * Shows a dialog that lets the user earn an unlock (a theme, widget, plugin or keyboard, or ad
 * removal) by watching a rewarded ad, and reports one IConfigBridge.Status to a caller's callback.
 * showWithCallback stores the callback, then show picks a layout from `from` and fills its
 * optional views. The BaseDialog lifecycle overrides (onLoading, onLoaded, onWatched, onRewarded,
 * onFailed, onCampaignDisplayed) and the earn button record progress in the shared `status` field.
 * onDismiss maps that final status to a result, either directly or through applyForFree or an
 * interstitial that onLoaded may have preloaded.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.Html
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import billing.BaseDialog
import billing.BillingSkus

import com.ss.aris.PluginRepository
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.home.Home
import com.ss.berris.ads.AdPolicy
import com.ss.berris.ads.AdSlots
import com.ss.berris.tracking.AdLoader
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AdRegistry
import com.ss.common.ads.AdUnit
import com.ss.views.CodingTextView

import config.FeatureFlags

import hacker.world.edex.R

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `from` selects both the layout and every from-specific branch below. `canDismiss` and `adUnit`
 * go to BaseDialog unchanged, with the MGDialog style.
 */
open class EarnPointsDialog(
    activity: Activity,
    from: String,
    private val previewUrl: String,
    canDismiss: Boolean = false,
    adUnit: AdUnit? = null
) : BaseDialog(activity, from, canDismiss, R.style.MGDialog, false, adUnit) {

    /**
     * Starts as NONE and is overwritten as the flow moves on. onDismiss, the back-key handler and
     * displayAd's close listener read it.
     */
    private var status: IConfigBridge.Status = IConfigBridge.Status.NONE

    private val configs = InternalConfigs(activity)
    private val adLoader = AdLoader(activity)

    /**
     * Keeps the reward_not_finish hint to at most one showing per dialog instance, even if
     * onWatched fires more than once.
     */
    private var hintShown = false

    /**
     * The default does nothing, so results are dropped unless showWithCallback has set a callback.
     */
    private var onResult: (IConfigBridge.Status) -> Unit = {}

    /**
     * Set only by loadInterstitial's onLoaded callback. While it is null, displayAd reports
     * AD_NOT_DISPLAYED.
     */
    private var ad: AdUnit? = null

    /**
     * Subclasses return true to send both the limit check in show and the fallback path in
     * onDismiss to applyForFree instead of an interstitial.
     */
    open fun shouldDisplayAd() = false

    /**
     * Any status from ApplyFlow other than APPLIED is reported as AD_NOT_DISPLAYED.
     */
    private fun applyForFree() {
        log("go apply4free")

        ApplyFlow(activity, from, previewUrl).start(false) {
            log("apply4free -> $it")

            if (it == IConfigBridge.Status.APPLIED) {
                onResult(IConfigBridge.Status.APPLIED)
                // isCampaignLimitReached counts under the same "apply_4_free" key, so the two
                // strings must match.
                configs.updateCampaignLastDisplayTime("apply_4_free")
            } else {
                onResult(IConfigBridge.Status.AD_NOT_DISPLAYED)
            }
        }
    }

    /**
     * `ret` is null when no interstitial has loaded. When the ad is displayed, the result is
     * deferred to onClosed, which reports whatever `status` holds at that moment.
     */
    private fun displayAd() {
        val ret = ad?.display(object : AdUnit.Listener {
            override fun onClosed() {
                onResult(status)
            }

            override fun onShown(ad: AdUnit) {
            }

            override fun onClicked(ad: AdUnit) {
            }
        })

        log("displayAd: $ret")

        if (ret == null){
            onResult(IConfigBridge.Status.AD_NOT_DISPLAYED)
            return
        }

        ret.let {
            // Any return code other than displayedCode is reported at once as AD_NOT_DISPLAYED.
            if (it != AdUnit.displayedCode()){
                onResult(IConfigBridge.Status.AD_NOT_DISPLAYED)

            }
        }
    }

    /**
     * Runs when the button-text animation ends. The new click listener replaces the
     * onEarnPointsClicked listener set in setupViews, so the next press applies instead of
     * earning.
     */
    private fun enableEarnButton() {
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = true
        findViewById<View>(R.id.btn_earn_points)?.setOnClickListener {
            onApplyClicked(it)
        }
    }

    /**
     * APPLIED is set before finishing so that onDismiss forwards it to the callback directly.
     */
    private fun onApplyClicked(view: View) {
        status = IConfigBridge.Status.APPLIED
        finishWithResult()
    }

    /**
     * A slotId of -1 falls back to a resource default: slot 1 uses slot1_default_id and any other
     * slot uses slot2_default_id. For example, resolveSlot(1, 7) returns 7, while resolveSlot(2,
     * -1) returns the slot2_default_id integer.
     */
    private fun resolveSlot(slot: Int, slotId: Int): Int {
        return if (slotId == -1) context.resources.getInteger(if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id)
        else {
            slotId
        }
    }

    private fun loadInterstitial() {

        val slot = AdSlots.currentSlot()
        val config = AdSlots.adId(context, slot)

        // If AdRegistry.create returns null, the method returns before logging or loading
        // anything.
        val ad = AdRegistry.create()?.also {
            it.init(activity, config)
            adLoader.logRequest(slot)
        } ?: return

        log("loading ad...."+"$slot, $config")


        ad.load(object : AdUnit.LoadListener {

            // On error the `ad` field is left as it was, so a later displayAd still finds no
            // loaded ad.
            override fun onError(msg: String) {
                log("ad error: $msg")
                adLoader.logError(slot, msg)
            }

            override fun onLoaded(loaded: AdUnit) {
                log("ad loaded")
                adLoader.logLoaded(slot)
                // This stores the unit created above, not the `loaded` parameter.
                this@EarnPointsDialog.ad = ad
            }

        })

    }

    fun self(): EarnPointsDialog {
        return this
    }

    /**
     * The steps are ordered: setContentLayout must run before any findViewById, and setupViews and
     * refreshButtons run only after the from-specific views are filled.
     */
    open fun show() {
        logEvent("_show")

        // Once the limit is reached, no layout is shown at all. The ApplyFlow result goes straight
        // to onResult.
        if (shouldDisplayAd() && isCampaignLimitReached()) {
            /**
             * we've reach limit, apply for free directly
             */
            applyForFree()
            return
        }

        // Several `from` values share one layout. Any value not listed gets the themes layout.
        val layout = when (from) {
            "keyboard" -> R.layout.dialog_earn_point_4_keyboard

            "widget" -> R.layout.dialog_earn_point_4_widgets

            "unlock" -> R.layout.dialog_earn_point_to_unlock

            "unlock1" -> R.layout.dialog_earn_point_4_the_other_plugin

            "unlock2" -> R.layout.dialog_earn_point_4_the_other_plugin

            "plugin1" -> R.layout.dialog_earn_point_4_plugins_v3

            "plugin2" -> R.layout.dialog_earn_point_4_plugins_v3

            "removeAd" -> R.layout.dialog_remove_ad_by_ad

            "applyKeyboard" -> R.layout.dialog_loading_rewarded_ads

            "previewTheme" -> R.layout.dialog_earn_point_4_limited_time_offer

            "previewWidget" -> R.layout.dialog_earn_point_4_limited_time_offer

            "previewPlugin" -> R.layout.dialog_earn_point_4_limited_time_offer

            else -> R.layout.dialog_earn_point_4_themes
        }

        setContentLayout(layout)

        // The offer window is shown as yesterday at 09:00 to tomorrow at 09:00, both formatted as
        // month-day in the default locale, so it always spans the current day.
        findViewById<TextView>(R.id.offer_time)?.also {
            val df = SimpleDateFormat("MM-dd", Locale.getDefault())
            val yesterday = df.format(Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)) + " 09:00"
            val tomorrow = df.format(Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)) + " 09:00"

            it.text = context.getString(R.string.offer_time, yesterday, tomorrow)
        }

        // This branch requires the host activity to be a Home. Picking a theme sets AD_DISABLED,
        // which onDismiss forwards without showing an ad.
        if (from == "unlock") {
            findViewById<View>(R.id.themes)?.visibility = View.VISIBLE
            (activity as Home).also { home ->
                home.displayThemes(from, findViewById<View>(R.id.themeRv)!!) {
                    setStatus(IConfigBridge.Status.AD_DISABLED)

                    finishWithResult()
                }
            }
        }

        // The ad count comes from a feature flag and falls back to removeAdCountDefault. The same
        // value is shown again in onRewarded.
        if (from == "removeAd") {
            findViewById<TextView>(R.id.watch_ad_tv)?.apply {
                text = Html.fromHtml(
                    context.resources.getString(
                        R.string.remove_ads_by_watching_ads,

                        FeatureFlags().getInt(
                            context,
                            FeatureFlags.Keys.removeAdCount(),
                            FeatureFlags.Keys.removeAdCountDefault()
                        )
                    )
                )
            }
        }

        // With a non-empty URL, the preview starts 100dp to the left and animates to alpha 1 and
        // its normal position over 300ms.
        findViewById<ImageView>(R.id.preview)?.apply {
            if (previewUrl.isNotEmpty()) {
                WrapImageLoader.getInstance().displayImage(previewUrl, this)
                translationX = DisplayUtil.dip2px(context, -100f).toFloat()
                animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        }

        if (from == "unlock") {
            findViewById<TextView>(R.id.hint_tv)?.apply {
                text = Html.fromHtml(
                    context.getString(
                        R.string.unlock_widget_watching_ad,
                        BillingSkus.premiumPrice()
                    )
                )
            }

        }

        // The icon shown is for the opposite slot. For "plugin1" or "unlock1", id is 2: plugin2
        // shows slot 2's icon, and plugin1 shows the preview sliding in from -100dp. Otherwise the
        // roles swap and the preview slides in from +100dp. Both views must exist in the layout
        // because of the `!!`.
        if (listOf("plugin1", "plugin2", "unlock1", "unlock2").contains(from)) {

            val plugin = PluginSlots(activity)
            var id = -1
            var target: ImageView? = null
            var other: ImageView? = null
            var trans = 0f

            if (from == "plugin1" || from == "unlock1") {
                id = 2
                target = findViewById<ImageView>(R.id.plugin2)!!
                other = findViewById<ImageView>(R.id.plugin1)!!
                trans = -100f
            } else {
                id = 1
                target = findViewById<ImageView>(R.id.plugin1)!!
                other = findViewById<ImageView>(R.id.plugin2)!!
                trans = 100f
            }

            val slotId = plugin.getSlotId(id)
            val internalId = resolveSlot(id, slotId)

            target.setImageResource(PluginRepository.iconOf(internalId))
            WrapImageLoader.getInstance().displayImage(previewUrl, other)
            other.translationX = DisplayUtil.dip2px(context, trans).toFloat()
            other.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        setupViews()
        refreshButtons()

        // The keyboard flow enters the loading state at once, setting LOADING.
        if (from == "applyKeyboard") {
            onLoading()
        }
    }


    /**
     * The callback must be stored before show, because show may call applyForFree and report a
     * result immediately.
     */
    fun showWithCallback(then: (IConfigBridge.Status) -> Unit) {
        onResult = then
        show()
    }

    private fun onEarnPointsClicked(view: View) {
        onEarnPoints()
    }

    /**
     * The earn button is re-enabled only from the animation's end callback, so it stays disabled
     * while the text is still typing.
     */
    fun setButtonText(stringRes: Int = R.string.apply) {
        findViewById<CodingTextView>(R.id.button_ctv)?.also {
            it.showText(
                context.getString(stringRes),
                CodingTextView.Modes.defaultMode(),
                onAnimEnd = { enableEarnButton() })
        }
    }

    protected fun getStatus() = status

    /**
     * The go-premium button is hidden, and outside touches do not cancel the dialog.
     */
    fun setupViews() {
        findViewById<View>(R.id.btn_earn_points)?.setOnClickListener {
            onEarnPointsClicked(it)
        }
        findViewById<View>(R.id.btn_go_premium)?.visibility = View.GONE

        setCancelableOnTouch(false)

        /** Just to ensure watching ads won't be missed */
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, keyCode, keyEvent ->
            val createdAd = adController
            // Only back is handled, once, on its release; other keys keep their default. Back
            // during loading shows the ad if one has already loaded, so the reward is not lost.
            // Any other back press dismisses the dialog, and the back key is always consumed.
            if (keyCode != KeyEvent.KEYCODE_BACK) return@OnKeyListener false
            if (keyEvent.action != KeyEvent.ACTION_UP) return@OnKeyListener true
            if (status == IConfigBridge.Status.LOADING && createdAd?.isLoaded() == true) {
                logEvent("showOnBack")
                showAd(createdAd)
                return@OnKeyListener true
            }
            dialogInterface.dismiss()
            true
        })
    }

    protected fun setStatus(status: IConfigBridge.Status) {
        this.status = status
    }

    /**
     * LOADING is the state the back-key handler checks before showing an ad that has already
     * loaded.
     */
    override fun onLoading() {
        status = IConfigBridge.Status.LOADING
        super.onLoading()
    }

    override fun onLoaded() {
        super.onLoaded()
        status = IConfigBridge.Status.LOADED

        // An interstitial is requested only if none is loaded yet and AdPolicy allows one for this
        // location and the current slot.
        if (!isInterstitialLoaded() && AdPolicy.shouldLoad(context, location, AdSlots.currentSlot())) {
            log("load interstitial ad")
            loadInterstitial()
        }
    }

    override fun onWatched() {
        super.onWatched()

        status = IConfigBridge.Status.WATCHED

        // For applyKeyboard the dialog finishes with WATCHED. onDismiss does not forward that
        // status directly, so it takes the fallback branch.
        if (from == "applyKeyboard") {
            finishWithResult()
        } else {
            if (!hintShown) {
                hintShown = true
                val hint = findViewById<CodingTextView>(R.id.hint_ctv)
                hint?.showText(
                    context.getString(R.string.reward_not_finish),
                    CodingTextView.Modes.defaultMode()
                ) {
                    // do nothing
                }
            }
        }
    }

    /**
     * The outcome depends on `from`. applyKeyboard and removeAd always end APPLIED. Other sources
     * end APPLIED only when the applyOnRewarded flag is set. Otherwise the button is disabled
     * until the ready_to_apply hint finishes, and it is then re-enabled for applying.
     */
    override fun onRewarded() {
        status = IConfigBridge.Status.REWARDED

        if (from == "applyKeyboard") {
            status = IConfigBridge.Status.APPLIED
            finishWithResult()
        } else {
            if (from == "removeAd") {
                // The confirmation is a separate Dialog, closed only by its own OK button.
                val dialog = Dialog(context, R.style.MGDialog)
                dialog.setContentView(R.layout.dialog_ads_removed_by_ads)
                dialog.show()
                dialog.findViewById<TextView>(R.id.console_ad_removed_tv)!!.also {
                    it.text = Html.fromHtml(
                        context.getString(
                            R.string.msg_console_ad_removed,
                            FeatureFlags().getInt(
                                context,
                                FeatureFlags.Keys.removeAdCount(),
                                FeatureFlags.Keys.removeAdCountDefault()
                            )
                        )
                    )
                }

                dialog.findViewById<View>(R.id.btn_ok)!!.setOnClickListener { dismissDialog(dialog, it) }

                status = IConfigBridge.Status.APPLIED
                finishWithResult()
            } else {
                if (FeatureFlags().getBoolean(FeatureFlags.Keys.applyOnRewarded())) {
                    status = IConfigBridge.Status.APPLIED
                    finishWithResult()
                } else {
                    findViewById<View>(R.id.btn_earn_points)?.isEnabled = false

                    findViewById<CodingTextView>(R.id.hint_ctv)?.also {
                        it.showText(
                            context.getString(R.string.ready_to_apply),
                            CodingTextView.Modes.defaultMode()
                        ) {
                            resetButton()
                        }
                    } ?: setButtonText()
                }
            }
        }
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun resetButton() {
        setButtonText()
    }


    /**
     * FAILED is one of the statuses that onDismiss forwards directly.
     */
    override fun onFailed() {
        status = IConfigBridge.Status.FAILED
        super.onFailed()
    }

    override fun onDismiss() {
        super.onDismiss()
        log("on dismiss -> $status")

        // This flag only matters in the fallback branch, when shouldDisplayAd is false.
        val displayAdOnDismiss = FeatureFlags().getBoolean(FeatureFlags.Keys.displayAdOnDismiss())

        when (status) {
            // APPLIED, PURCHASED, FAILED, CAMPAIGN_DISPLAYED and AD_DISABLED are reported as they
            // are. Every other status (NONE, LOADING, LOADED, WATCHED, REWARDED and so on) falls
            // through to try an alternative.
            IConfigBridge.Status.APPLIED, IConfigBridge.Status.PURCHASED, IConfigBridge.Status.FAILED -> onResult(
                status
            )
            IConfigBridge.Status.CAMPAIGN_DISPLAYED, IConfigBridge.Status.AD_DISABLED -> onResult(status)
            else -> {
                log("try display ad: $status")

                if (shouldDisplayAd()) {
                    applyForFree()
                } else {
                    if (displayAdOnDismiss) {
                        displayAd()
                    } else {
                        onResult(IConfigBridge.Status.AD_NOT_DISPLAYED)
                    }
                }
            }

        }
    }

    /**
     * The limit defaults to 2 when the flag is unset. After two recorded displays, 2 >= 2 holds
     * and show skips straight to applyForFree.
     */
    private fun isCampaignLimitReached() =
        configs.getCampaignDisplayTimes("apply_4_free") >= FeatureFlags().getInt(
            context,
            FeatureFlags.Keys.applyForFreeLimit(),
            /**
             * 2times
             */
            2
        )

    /**
     * The status is set before the super call, and onDismiss reports it directly without trying an
     * ad.
     */
    override fun onCampaignDisplayed() {
        status = IConfigBridge.Status.CAMPAIGN_DISPLAYED
        super.onCampaignDisplayed()
    }
}
