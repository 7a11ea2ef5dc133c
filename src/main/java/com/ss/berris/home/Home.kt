/*
 * Gives home activities shared flows for picking themes, checking and offering purchases, and
 * earning rewards through ads. Purchase state is read fresh from HomeAppResolver on each call.
 * Rewarded ads run through AdResultCallback. showRewardedAd gives it the ad and an optional
 * loading dialog. The ad then calls back as it loads, rewards and closes, and the callback reports
 * one Boolean. ThemeSelectCallback and PluginThemeCallback are () -> Unit actions that fit the
 * then parameter of displayThemes.
 */
package com.ss.berris.home

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.PurchaseDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.configs.AdUnitIds
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.dialog.ProgressDialogHelper
import com.ss.berris.impl.HomeAppResolver
import com.ss.berris.purchase.PurchaseStatus
import com.ss.berris.store.EarnPointsDialog
import com.ss.berris.themes.ThemeLoader
import com.ss.common.activity.BaseActivity
import com.ss.common.ads.AdManager
import com.ss.common.ads.RewardedVideoAd
import com.ss.common.ads.RewardedVideoListener
import hacker.world.edex.R
import indi.shinado.piping.bridge.IConfigBridge
import org.json.JSONObject

/**
 * A home screen: themes, purchases, rewarded ads and plugin slots.
 */
abstract class Home : BaseActivity() {

    /**
     * Reads the stored premium flag on every call.
     */
    fun isPremium() = HomeAppResolver(this).isPremium()

    /**
     * Lists the bundled themes in [themeView] (a RecyclerView); a pick is saved as the custom theme,
     * applied, and then [then] runs.
     */
    fun displayThemes(from: String, themeView: View, then: () -> Unit) {
        // The themes are parsed from assets here. The same list backs both the adapter and the
        // click listener, so a position always names the theme shown there.
        val themes = ThemeLoader.themes(this)
        // themeView must be a RecyclerView; any other view makes this cast throw.
        val rv = themeView as RecyclerView
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv.adapter = object : BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_theme, themes) {
            override fun convert(helper: BaseViewHolder, item: JSONObject) {
                helper.setText(R.id.theme_name, item.getString("name"))
                // Each theme needs "name" and a parseable "theme" colour; a missing key or a
                // malformed colour throws during binding.
                helper.getView<TextView>(R.id.theme_name).setTextColor(Color.parseColor(item.getString("theme")))
            }
        }
        rv.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // The pick is saved before it is applied. Applying with refresh set posts
                // ThemeChangedEvent, so the home redraws before then runs.
                ThemeLoader.saveCustomTheme(this@Home, themes[position])
                ThemeApplier.applyTheme(this@Home, themes[position], from, true)
                then()
            }
        })
    }

    /**
     * Premium is PURCHASED_VIP, a bought item PURCHASED_SINGLE, watched ads EARN_POINTS.
     */
    fun checkPurchase(force: Boolean, from: String, onStatus: (PurchaseStatus) -> Unit) {
        val resolver = HomeAppResolver(this)
        // The checks run in order, so the first match wins. A premium user who also bought an
        // "sku_" item gets PURCHASED_VIP. A user with no purchases and 3 watched ads gets
        // EARN_POINTS. onStatus is called synchronously.
        onStatus(when {
            resolver.isPremium() -> PurchaseStatus.PURCHASED_VIP
            resolver.unlockedItems().any { it.startsWith("sku_") } -> PurchaseStatus.PURCHASED_SINGLE
            resolver.getWatchedAdCount() > 0 -> PurchaseStatus.EARN_POINTS
            else -> PurchaseStatus.NONE
        })
    }

    /**
     * Premium users only see it when [force]d; [then] runs when it closes.
     */
    fun showPurchaseDialog(force: Boolean, from: String, then: () -> Unit) {
        // An unforced premium user skips the dialog, and then runs at once.
        if (!force && isPremium()) return then()
        // then runs on any dismissal, whether or not something was bought.
        PurchaseDialog(this, from, PurchaseDialog.defaultMode()).apply { setOnDismissListener { then() } }.show()
    }

    fun showRewardedAd(showLoading: Boolean, from: String, callback: AdResultCallback) {
        AnalyticsTracker.logEvent(this, "rewarded", from)
        // The loading dialog is kept in the callback so it closes when the ad loads or fails.
        if (showLoading) callback.loading = ProgressDialogHelper.show(this, getString(R.string.loading), from)
        val ad = AdManager.getRewardedVideoAd()
        // The ad is stored before load starts, so onRewardedVideoAdLoaded can show it.
        callback.ad = ad
        ad.load(this, AdUnitIds.resolve(this, AdUnitIds.rewardedVideoKey()), callback)
    }

    fun watchAdToUnlock(from: String, previewUrl: String, canDismiss: Boolean, onResult: (IConfigBridge.Status) -> Unit) =
        EarnPointsDialog(this, from, previewUrl, canDismiss).showWithCallback(onResult)

    fun currentPlugin(): Any = PluginSlots(this)
}

/**
 * Shows the rewarded ad once it loaded and reports whether the reward was earned.
 */
class AdResultCallback(private val onResult: (Boolean) -> Unit) : RewardedVideoListener {
    var ad: RewardedVideoAd? = null
    var loading: Dialog? = null
    /**
     * Only onRewarded sets this flag; it is read once, when the ad closes.
     */
    private var rewarded = false

    /**
     * A loaded ad is shown immediately, so loading and showing form one step for the caller.
     */
    override fun onRewardedVideoAdLoaded() {
        loading?.dismiss()
        ad?.show()
    }

    /**
     * A failed load reports false at once, because no close event will follow.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        loading?.dismiss()
        onResult(false)
    }

    override fun onRewarded(amount: Int) {
        rewarded = true
    }

    /**
     * Reports whether a reward arrived before closing. A user who closes the ad early gets false.
     */
    override fun onRewardedVideoAdClosed() = onResult(rewarded)

    override fun onRewardedVideoStarted() {}

    override fun onRewardedVideoCompleted() {}
}

/**
 * Closes the theme dialog after a pick.
 */
class ThemeSelectCallback(private val dialog: Dialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}

/**
 * A theme picked in the plugin sheet closes it without its own preview; the current plugin is
 * shown again.
 */
class PluginThemeCallback(
    private val preview: (Int, Boolean) -> Unit,
    private val owner: PluginSelectDialog,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        // The dismiss listener is cleared first so the dialog's own dismiss handling does not run.
        // The current plugin is then previewed again.
        dialog.setOnDismissListener(null)
        dialog.dismiss()
        preview(owner.currentPluginId, true)
    }
}
