/*
 * Runs a screen where each rewarded ad the user finishes, or each tap in debug builds, adds one
 * point toward a ladder of feature tiers, the last of which grants premium. Points live in the
 * HomeAppResolver count and are cached in points. A reward flows from loadRewardVideo through the
 * listener's close callback to rewardPoints, which plays the reward animation chain and only then
 * calls updateUnlocks to unlock keys and refresh the list. The list adapter compares points with
 * each row's cost and uses unlockedPositions so the cover fade plays once per row. onCreate sets
 * costs, points and the adapter data before the list is attached.
 */
package com.ss.berris.store

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.configs.AdUnitIds
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.BuildFlavor
import com.ss.berris.impl.HomeAppResolver
import com.ss.berris.web.UrlOpener
import com.ss.common.ads.AdManager
import com.ss.common.ads.RewardedVideoListener
import com.ss.common.activity.BaseActivity
import com.ss.common.ui.BarUtils
import com.ss.views.ProgressLineView
import hacker.world.edex.R
import market.MarketLinks
import org.greenrobot.eventbus.EventBus

class GoPremiumFreeActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen; from is read back in onCreate and becomes part of every analytics
         * event name.
         */
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, GoPremiumFreeActivity::class.java).putExtra("from", from))
        }
    }

    /**
     * One row of the list: id is the feature key passed to unlock, cost is the point total that
     * opens the row, and items is the optional sub-item strip shown under it.
     */
    private class FreeItem(val id: String, val iconRes: Int, val title: String, val cost: Int, val items: ArrayList<PluginItem>?)
    /**
     * requiredPoints is never compared with the point total; updateUnlocks appends it to the next
     * row's key to build the unlock key for a sub-item.
     */
    private class PluginItem(val requiredPoints: Int, val iconRes: Int)

    /**
     * Set in onCreate; it holds the persisted watched-ad count as well as the unlock and premium
     * flags.
     */
    private lateinit var rewardManager: HomeAppResolver
    /**
     * Counts points earned during this visit only, and is reported as leave_<n> in onDestroy.
     */
    private var gainedPoints = 0
    /**
     * Total points, replaced with the persisted count after each reward; it is internal so
     * RewardFlyListener can write it into the counter.
     */
    internal var points = 0
    private var watching = false

    /**
     * Adapter positions whose unlocked state is already shown, either because they were reached
     * before the screen opened or because they have already animated.
     */
    private val unlockedPositions = HashSet<Int>()

    private lateinit var from: String
    private lateinit var costs: IntArray
    /**
     * One key per tier in cost order, aligned by index with costs, the icons, the sub-item lists
     * and the titles; indices 7 and 8 hold the same key, so both tiers unlock it.
     */
    private val featureKeys = arrayOf(
            "color",
            "textSize",
            "typeface",
            "result",
            "console",
            "keyboard",
            "widget",
            "plugin",
            "plugin",
            "premium")

    private val adapter = object : BaseQuickAdapter<FreeItem, BaseViewHolder>(R.layout.item_go_premium_free) {
        override fun convert(helper: BaseViewHolder, item: FreeItem) {
            helper.setImageResource(R.id.banner, item.iconRes)
            helper.setText(R.id.title, item.title)

            // Get the subviews of the item view
            val titleView = helper.itemView.findViewById<TextView>(R.id.title)
            val subtitleView = helper.itemView.findViewById<AutoTypeTextView>(R.id.subtitle)
            val iconView = helper.itemView.findViewById<ImageView>(R.id.icon)
            val progressLineView: ProgressLineView = helper.itemView.findViewById(R.id.progressLineView)

           // Percentage toward this row's cost; for example, 3 points against a cost of 8 gives
           // 37. A cost of 0 takes the first branch, so there is no division by zero.
           val progress = if (points >= item.cost) 100 else (points.toFloat() / item.cost.toFloat() * 100).toInt()

            if (points >= item.cost) {
                // Only a row crossed during this visit animates; positions already reached on open
                // were added in onCreate and take the else branch.
                if (!unlockedPositions.contains(helper.adapterPosition)) {
                    unlockedPositions.add(helper.adapterPosition)

                    val lockedCover = helper.itemView.findViewById<View>(R.id.locked_cover)
                    lockedCover.visibility = View.VISIBLE
                    lockedCover.alpha = 1f
                    // When the 700 ms fade ends, the listener fills the progress line and types
                    // the unlocked subtitle.
                    lockedCover.animate().alpha(0f)
                            .setDuration(700)
                            .setListener(LockCoverAnimatorListener(lockedCover, progressLineView, progress, subtitleView, this@GoPremiumFreeActivity, titleView, iconView))
                            .start()
                } else {
                    // Already-unlocked rows jump straight to the final state that the animation
                    // would leave.
                    helper.setVisible(R.id.locked_cover, false)
                    titleView.setTextColor(resources.getColor(R.color.white))
                    subtitleView.setText(R.string.item_unlock)
                    iconView.setImageResource(R.drawable.ic_tick)
                    progressLineView.setUpProgress(progress)
                }
            } else {
                helper.setVisible(R.id.locked_cover, true)
                titleView.setTextColor(resources.getColor(R.color.white_trans))
                titleView.setCompoundDrawables(null, null, null, null)
                subtitleView.setText(getString(R.string.watch_x_ad, item.cost))
                iconView.setImageResource(R.drawable.ic_locked)
                // Locked rows still animate their progress toward the cost, with no action
                // afterwards.
                progressLineView.animateProgress(progress) {}
            }

            val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
            if (item.items != null) {
                // Sub items are unlocked by the points gained above the previous item's cost
                val previousCost = data[helper.adapterPosition - 1].cost
                // For example, a previous cost of 10 with 12 points gives 2, so the first two
                // sub-items show the tick; at or below the previous cost, none do.
                val unlockedCount = points - previousCost
                recyclerView.visibility = View.VISIBLE
                recyclerView.layoutManager = LinearLayoutManager(this@GoPremiumFreeActivity, RecyclerView.HORIZONTAL, false)
                // A new inner adapter is built on each bind and captures unlockedCount from that
                // bind.
                recyclerView.adapter = object : BaseQuickAdapter<PluginItem, BaseViewHolder>(R.layout.item_go_premium_free_item, item.items) {
                    override fun convert(helper: BaseViewHolder, plugin: PluginItem) {
                        helper.setImageResource(R.id.image, plugin.iconRes)
                        if(unlockedCount > 0 && helper.adapterPosition < unlockedCount) {
                            helper.setVisible(R.id.locked_view, false)
                            helper.setImageResource(R.id.locked_icon, R.drawable.ic_premium_tick)
                        } else {
                            helper.setVisible(R.id.locked_view, true)
                            helper.setImageResource(R.id.locked_icon, R.drawable.ic_p_lock)
                        }
                    }
                }
            } else {
                recyclerView.visibility = View.GONE
            }
        }
    }

    private fun loadRewardVideo() {
        log("loadRewardVideo")
        val btn = findViewById<LinearLayout>(R.id.btn_earn_points)
        // Disabled while loading so repeated taps cannot start parallel loads. The loaded and the
        // failed callbacks re-enable it, and so does a missing ad.
        btn.isEnabled = false
        findViewById<TextView>(R.id.button_ctv).setText(R.string.loading)
        findViewById<ProgressBar>(R.id.progress_earn_point).visibility = View.VISIBLE
        // The ad may be null, in which case the button is restored at once and nothing is shown.
        val ad = AdManager.getRewardedVideoAd()
        val unitId = AdUnitIds.resolve(this, AdUnitIds.rewardedVideoKey())

        if (ad != null) {
            ad.load(this, unitId, object : RewardedVideoListener {

                // Set by onRewarded and checked on close, so a video closed early grants nothing;
                // it is cleared after use so one close grants once.
                private var rewarded = false

                // The amount is only logged; a rewarded close always adds exactly one point.
                override fun onRewarded(amount: Int) {
                    log("onRewarded:" + amount)
                    rewarded = true
                }

                override fun onRewardedVideoStarted() {
                    log("onRewardedVideoStarted")
                }

                // Puts the button back and shows the error code in a toast so the user can try
                // again.
                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    log("onRewardedVideoAdFailedToLoad:" + errorCode)
                    report("error")
                    restoreEarnButton()
                    Toast.makeText(this@GoPremiumFreeActivity, "Error: $errorCode", Toast.LENGTH_LONG).show()
                }

                override fun onRewardedVideoCompleted() {
                    log("onRewardedVideoCompleted")
                }

                override fun onRewardedVideoAdClosed() {
                    log("onRewardedVideoAdClosed")
                    watching = false
                    if (rewarded) {
                        rewarded = false
                        rewardPoints(1)
                    }
                }

                // The video is shown as soon as it loads, with no further tap.
                override fun onRewardedVideoAdLoaded() {
                    log("onRewardedVideoAdLoaded")
                    restoreEarnButton()
                    report("showVideo")
                    ad.show()
                }
            })
        } else restoreEarnButton()
    }

    /**
     * The parameter shadows the field, so this.points refers to the total.
     */
    private fun rewardPoints(points: Int) {
        report("gained$points")
        gainedPoints += points
        // The total comes back from the persisted count rather than from local arithmetic, so it
        // includes ads watched in earlier visits.
        this.points = rewardManager.addWatchedAdCount(points)
        log("onRewarded. watchedAdCount: ${this.points}")

        // Unlocking waits for the whole reward animation, so rows change only after the number has
        // flown into the counter.
        showRewardAnimation(points) {
            this.updateUnlocks()
        }
    }

    /**
     * Undoes the loading state set in loadRewardVideo.
     */
    private fun restoreEarnButton() {
        val btn = findViewById<LinearLayout>(R.id.btn_earn_points)
        btn.isEnabled = true
        findViewById<TextView>(R.id.button_ctv).setText(R.string.watch_ad)
        findViewById<ProgressBar>(R.id.progress_earn_point).visibility = View.GONE
    }

    private fun showRewardAnimation(point: Int, onDone: () -> Unit) {
        val rewardedLayout = findViewById<View>(R.id.layout_rewarded_points)
        val backgroundView = findViewById<View>(R.id.bcg_rewarded_points)
        // The same views are reused for every reward, so their alphas are reset before each run.
        backgroundView.alpha = 1f
        rewardedLayout.alpha = 0f
        rewardedLayout.visibility = View.VISIBLE
        val tv = findViewById<TextView>(R.id.rewarded_points_text)
        tv.alpha = 1f
        val tvNumber = findViewById<TextView>(R.id.rewarded_points_number)
        tvNumber.text = "+$point"

        // Starts a three-stage chain: fade in here, fade out the text and background in
        // RewardAnimatorListener, then fly the number in RewardFlyListener, which calls onDone.
        rewardedLayout.animate().alpha(1f).setDuration(450)
                .setListener(RewardAnimatorListener(tv, backgroundView, this, tvNumber, rewardedLayout, onDone))
                .start()
    }

    private fun report(s: String) {
        // For example, from "settings" and s "show" log p4free_settings_show; from is empty when
        // the extra was missing.
        AnalyticsTracker.logEvent(this, "p4free_" + from + '_' + s)
    }

    // Lets the listeners outside this class write to the activity log
    internal fun logMessage(message: String) {
        log(message)
    }

    private fun updateUnlocks() {
        // Walks down from the top tier and stops at the first one the points reach, so each call
        // handles only the highest reached tier; with 12 points, a tier costing 15 is skipped and
        // the first tier costing at most 12 is handled.
        for (i in featureKeys.size - 1 downTo 0) {
            val cost = costs[i]
            log("check cost: $cost")
            if (points >= cost) {
                // Reaching the top tier sets premium, posts PurchaseEvent(true) on EventBus and
                // opens the dialog, whose dismissal closes the screen.
                if (i == featureKeys.size - 1) {
                    rewardManager.setPremium(true)
                    EventBus.getDefault().post(PurchaseEvent(true))
                    report("premium")
                    showPremiumDialog()
                }

                // Update value for each feature for the unlocked features
                val key = featureKeys[i]
                // unlock runs while this log message is being built, so dropping the log line
                // drops the unlock.
                log("onRewarded. update " + key + ", " + cost + ", " + rewardManager.unlock(key))

                val data = adapter.data

                // Update sub-features value
                if (i < featureKeys.size - 1) {
                    val nextFeatureItem = data[i + 1]
                    if (nextFeatureItem.items != null) {
                        val nextKey = nextFeatureItem.id
                        // Points beyond this tier's cost index into the next row's sub-items,
                        // the last one the screen ticks, e.g. cost 10 with 12 points unlocks the
                        // key built from items[1]. The next tier's cost must not exceed this cost
                        // plus the sub-item count plus one, or the index overruns.
                        val units = points - cost
                        // At exactly the cost, no sub-item is unlocked; 3 points over the cost of
                        // the tier before the widget row builds "widget" plus
                        // items[2].requiredPoints, which is widget4.
                        if (units > 0) {
                            val pointsToAdd = nextFeatureItem.items[units - 1].requiredPoints
                            // As above, this unlock also happens only inside the log call.
                            log("onRewarded. update $key, $units, $cost, ${rewardManager.unlock(nextKey + pointsToAdd)}")
                        }
                    }
                }

                // Scroll to the new unlocked position
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                // Brings the tier just reached into view; break then ends the loop after this
                // first reached tier.
                recyclerView.scrollToPosition(i)
                break
            }
        }
        // Runs even when no tier is reached, so every row's progress bar reflects the new total.
        adapter.notifyDataSetChanged()
    }

    private fun showPremiumDialog() {
        // Any dismissal, including the one after the store link opens, finishes the activity.
        val dialog = Dialog(this, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium2)
        dialog.show()

        val btnOk = dialog.findViewById<View>(R.id.btn_ok)
        btnOk.setOnClickListener {
            // Opens this app's own store page.
            UrlOpener.open(this, MarketLinks.getAppLink(this, packageName))
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { finish() }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setup(this)
        setContentView(R.layout.activity_get_free_premium)

        // A missing extra becomes an empty string, so report can still build event names.
        from = intent.getStringExtra("from") ?: ""
        rewardManager = HomeAppResolver(this)

        // Setup points
        points = rewardManager.getWatchedAdCount()
        findViewById<TextView>(R.id.current_points_tv).text = points.toString()

        // Setup cost
        costs = getResources().getIntArray(R.array.free_premium_cost)

        // Icons for each unlock
        val iconRes = arrayOf(R.drawable.free_premium_1, R.drawable.free_premium_2, R.drawable.free_premium_3, R.drawable.free_premium_4, R.drawable.free_premium_5,
                R.drawable.free_premium_6, R.drawable.free_premium_bcg, R.drawable.free_premium_bcg, R.drawable.free_premium_bcg,
                R.drawable.free_premium_10)

        // Sub plugin icons for each feature,
        val pluginIconResIds = arrayOf(
                null,
                null,
                null,
                null,
                null,
                null,
                arrayListOf(
                        PluginItem(2, R.drawable.c_widget_matrix),
                        PluginItem(3, R.drawable.c_widget_map),
                        PluginItem(4, R.drawable.c_widget_notification),
                        PluginItem(5, R.drawable.c_widget_ironman),
                        PluginItem(7, R.drawable.c_widget_ironman2),
                        PluginItem(8, R.drawable.world_map1),
                        PluginItem(9, R.drawable.world_map2),
                        PluginItem(10, R.drawable.world_map4)
                ),
                arrayListOf(
                        PluginItem(20, R.drawable.plugin_linear0),
                        PluginItem(21, R.drawable.plugin_linear1),
                        PluginItem(5, R.drawable.plugin_matrix),
                        PluginItem(9, R.drawable.plugin_hacker),
                        PluginItem(11, R.drawable.plugin_beth),
                        PluginItem(12, R.drawable.plugin_cyber),
                        PluginItem(22, R.drawable.plugin_h2ck),
                        PluginItem(13, R.drawable.plugin_seth),
                        PluginItem(14, R.drawable.plugin_blue),
                        PluginItem(7, R.drawable.plugin_code),
                        PluginItem(8, R.drawable.plugin_terminal),
                        PluginItem(15, R.drawable.plugin_h2d),
                        PluginItem(3, R.drawable.plugin_folder),
                        PluginItem(16, R.drawable.plugin_h2d0),
                        PluginItem(6, R.drawable.plugin_memory),
                        PluginItem(4, R.drawable.plugin_map),
                        PluginItem(17, R.drawable.plugin_h2d1),
                        PluginItem(18, R.drawable.plugin_h3d),
                        PluginItem(19, R.drawable.plugin_hud),
                        PluginItem(23, R.drawable.plugin_tech)
                ),
                arrayListOf(
                        PluginItem(25, R.drawable.plugin_ironman),
                        PluginItem(10, R.drawable.plugin_radar),
                        PluginItem(26, R.drawable.plugin_agent),
                        PluginItem(1, R.drawable.plugin_my_location),
                        PluginItem(2, R.drawable.plugin_globe),
                        PluginItem(24, R.drawable.plugin_irm2),
                        PluginItem(27, R.drawable.plugin_bat),
                        PluginItem(28, R.drawable.plugin_bat_plane),
                        PluginItem(29, R.drawable.plugin_bat_suit),
                        PluginItem(30, R.drawable.plugin_wakanda),
                        PluginItem(31, R.drawable.plugin_bp),
                        PluginItem(33, R.drawable.plugin_scan_body),
                        PluginItem(34, R.drawable.plugin_encrypt),
                        PluginItem(35, R.drawable.plugin_edex),
                        PluginItem(36, R.drawable.plugin_world_map),
                        PluginItem(37, R.drawable.plugin_camo),
                        PluginItem(38, R.drawable.plugin_p38),
                        PluginItem(39, R.drawable.plugin_p39),
                        PluginItem(40, R.drawable.plugin_p40),
                        PluginItem(41, R.drawable.plugin_p41)
                ),
                null
        )

        // We update the unlocked items
        for (i in featureKeys.indices) {
            // Pre-marks every tier already reached so its row is drawn unlocked without the fade.
            val cost = costs[i]
            if (points >= cost) {
                unlockedPositions.add(i)
            }
        }

        val titles = getResources().getStringArray(R.array.free_premium_titles)
        // The row count follows costs, so featureKeys, iconRes, pluginIconResIds and titles need
        // at least this many entries.
        val n = costs.size
        val items = arrayListOf<FreeItem>()
        for (i in 0 until n) {
            items.add(FreeItem(featureKeys[i], iconRes[i], titles[i], costs[i], pluginIconResIds[i]))
        }

        adapter.setNewData(items)


        // Setup recyclerview
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Button
        val btn = findViewById<LinearLayout>(R.id.btn_earn_points)
        // Debug builds add a point directly and skip the ad.
        btn.setOnClickListener { v ->
            if (BuildFlavor.isDebug()) rewardPoints(1)
            else loadRewardVideo()
        }
        // Paid route to premium, tagged freePremium.
        findViewById<TextView>(R.id.btn_go_premium).setOnClickListener { view ->
            BillingActivity.start(this, "freePremium")
        }

        // Pairs with the leave event reported in onDestroy.
        report("show")
    }

    override fun onDestroy() {
        super.onDestroy()
        // For example, leave_3 after three rewards in this visit.
        report("leave_$gainedPoints")
    }
}
