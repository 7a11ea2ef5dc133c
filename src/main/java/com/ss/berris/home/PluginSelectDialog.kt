/*
 * Shows a bottom sheet where the user picks a plugin from PluginRepository.allPlugins() in a
 * three-column grid, next to the themes that Home renders into the same sheet. A tap on a usable
 * plugin sets it through the current IPluginSetting and closes the sheet. A locked plugin is
 * either unlocked by a rewarded ad or marked as selected, previewed and offered for purchase
 * through BillingManager. selectedIndex is the shared state: the adapter draws the tick from it,
 * and the purchase callback and the dismiss handler read it to decide which plugin id to preview.
 * show() must run first, since it wires the views and listeners.
 */
package com.ss.berris.home

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.BillingManager
import billing.BillingSkus

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.aris.PluginRepository
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginItem
import com.ss.berris.ThemeChangedEvent
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.BuildFlavor
import com.ss.berris.impl.HomeAppResolver
import com.ss.views.CodingTextView

import config.FeatureFlags

import hacker.world.edex.R

import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.utils.DisplayUtil

import org.greenrobot.eventbus.EventBus

class PluginSelectDialog(
        val type: Int,
        val currentPluginId: Int,
        val home: Home,
        private val billingManager: BillingManager,
) {

    private val context = home

    /**
     * Read once at construction, so a change in home.isPremium() while the sheet is open is not
     * seen by isUnlocked.
     */
    private val unlocked = home.isPremium()

    /**
     * Unlock keys of the form "plugin<id>", checked by isUnlocked; these are also read only once,
     * at construction.
     */
    private val unlockedPlugins = HomeAppResolver(home).unlockedItems()

    /**
     * Grid position of the locked plugin the user last tapped, or -1 when there is none; only the
     * locked-item path of PluginItemClickListener sets it.
     */
    private var selectedIndex = -1

    /**
     * When true, the purchase button starts the trial SKU instead of the plugin SKU, and its label
     * uses the free-trial text.
     */
    private val freeTrialAvailable = FeatureFlags().getBoolean(context, FeatureFlags.freeTrialKey(), FeatureFlags.freeTrialDefault())

    val plugins = PluginRepository.allPlugins()

    /**
     * Because item clicks call notifyDataSetChanged, every cell is rebound, and only the cell at
     * selectedIndex shows its boundary and tick.
     */
    val adapter = object : BaseQuickAdapter<PluginItem, BaseViewHolder>(R.layout.layout_tutorial_item, plugins) {

        override fun convert(helper: BaseViewHolder, item: PluginItem) {
            helper.setImageResource(R.id.item_image, item.icon)

            val tick = helper.getView<View>(R.id.item_tick)

            if (selectedIndex == helper.adapterPosition) {
                helper.setVisible(R.id.item_boundary, true)
                // The tick starts invisible at zero scale, so the animation below pops it to full
                // size over 200 ms with a slight overshoot; it replays on every rebind of the
                // selected cell.
                tick.alpha = 0f
                tick.scaleX = 0f
                tick.scaleY = 0f
                tick.visibility = View.VISIBLE

                tick.animate()
                        .alpha(1f)
                        .scaleY(1f)
                        .scaleX(1f)
                        .setDuration(200)
                        .setInterpolator(OvershootInterpolator())
                        .start()
            } else {
                helper.setVisible(R.id.item_boundary, false)
                tick.visibility = View.GONE
            }
        }
    }

    private fun setAdapterLater(recyclerView: RecyclerView) {
        recyclerView.adapter = adapter
    }

    /**
     * Asks billing for the plugin SKU's details only when BillingSkus.priceText() is empty; once
     * updatePrice has saved a price, later calls skip the query.
     */
    private fun loadPrices() {
        val priceKey = BillingSkus.priceText()
        if (priceKey.isEmpty()) {
            val skuList = listOf(BillingSkus.pluginSku())
            billingManager.querySkuDetails(skuList, BillingSkus.skuType()) { detailsList: MutableList<SkuItem>? ->
                updatePrice(detailsList)
            }
        }
    }

    private fun updatePrice(detailsList: MutableList<SkuItem>?) {
        // A null or empty reply leaves the stored price untouched; otherwise the price of the
        // first entry, the only SKU requested, is saved.
        if (detailsList.isNullOrEmpty()) return
        val sku = detailsList[0]
        BillingSkus.savePrice(sku.price)
    }

    private fun watchAd(from: String, onResult: (Boolean) -> Unit) {
        home.showRewardedAd(true, from, AdResultCallback(onResult))
    }

    /**
     * A plugin is usable if home.isPremium() was true, if the plugin is free, or if it was
     * unlocked on its own; for example, id 7 matches the key "plugin7".
     */
    private fun isUnlocked(plugin: PluginItem): Boolean {
        return unlocked || plugin.isFree || unlockedPlugins.contains("plugin${plugin.id}")
    }

    private fun track(action: String, value: String) {
        AnalyticsTracker.logEvent(context, "PL4", action, value)
    }

    /**
     * Runs when the sheet is dismissed through the listener from show(), and does nothing when no
     * plugin is selected. If the selected plugin differs from the current one, watchAdToUnlock
     * decides: APPLIED previews the new id, while any other status previews currentPluginId again
     * and posts a ThemeChangedEvent. Reselecting the current plugin only posts the event.
     */
    private fun applyPreview(preview: (Int, Boolean) -> Unit, di: DialogInterface) {
        if (selectedIndex != -1) {
            val id = plugins[selectedIndex].id
            if (currentPluginId != id) {
                home.watchAdToUnlock("previewPlugin", "", false) { status ->
                    if (status == IConfigBridge.Status.APPLIED) {
                        //not restored
                        preview.invoke(id, true)
                    } else {
                        //restored
                        preview.invoke(currentPluginId, true)
                        EventBus.getDefault().post(ThemeChangedEvent(ThemeChangedEvent.defaultType()))
                    }
                }
            } else {
                EventBus.getDefault().post(ThemeChangedEvent(ThemeChangedEvent.defaultType()))
            }
        }
    }

    private fun onCancel(di: DialogInterface) {
    }

    private fun onPurchaseClick(handler: Handler, dialog: BottomSheetDialog, preview: (Int, Boolean) -> Unit, view: View) {

        billingManager.startPurchase(
                if (freeTrialAvailable) BillingSkus.trialSku() else BillingSkus.pluginSku(),
                object : PurchaseItemCallback {
                    override fun onPurchasesUpdated(purchaseItem: PurchaseItem?) {
                        // Posted to the Handler created in show(), so the dialog changes run on
                        // the looper of the thread that called show().
                        handler.post {
                            // This replaces the dismiss listener from show(), so after a purchase
                            // the dismissal previews the selected plugin instead of running
                            // applyPreview; indexing plugins relies on the button being enabled
                            // only once selectedIndex is set.
                            dialog.setOnDismissListener {
                                preview.invoke(plugins[selectedIndex].id, true)
                            }
                            dialog.dismiss()
                            // Only the trial path records the trial start and posts a
                            // PurchaseEvent.
                            if (freeTrialAvailable) {
                                HomeAppResolver(context).markFreeTrialStarted(true)
                                EventBus.getDefault().post(PurchaseEvent(true, true))
                            }
                        }
                    }

                    override fun onPurchaseCancelled(purchaseItem: PurchaseItem?, code: Int) {
                        // Closing the sheet here fires the dismiss listener from show(), so
                        // applyPreview runs.
                        dialog.dismiss()
                    }
                }
        )
    }

    fun show(preview: (Int, Boolean) -> Unit) {

        // The content view must be set before the findViewById calls below, which use !! and throw
        // if the layout lacks those ids.
        val dialog = BottomSheetDialog(context, R.style.MGDialog_Tutorial)
        dialog.setContentView(R.layout.dialog_select_plugin_v3)
        dialog.show()
        dialog.setOnCancelListener { this@PluginSelectDialog.onCancel(it) }

        val themeRv = dialog.findViewById<RecyclerView>(R.id.themeRv)!!
        context.displayThemes("PL4", themeRv, PluginThemeCallback(preview, this, dialog))
        // Any dismissal runs applyPreview, unless a completed purchase has replaced this listener.
        dialog.setOnDismissListener {
            this@PluginSelectDialog.applyPreview(preview, it)
        }

        loadPrices()

        val action = dialog.findViewById<CodingTextView>(R.id.button_ctv)!!
        action.setText(R.string.apply)
        val handler = Handler()
        val btnEarnPoints = dialog.findViewById<View>(R.id.btn_earn_points)!!
        // Stays disabled until a locked plugin is tapped, so selectedIndex is set by the time
        // onPurchaseClick reads it.
        btnEarnPoints.isEnabled = false
        btnEarnPoints.setOnClickListener { view: View ->
            onPurchaseClick(handler, dialog, preview, view)
        }

        val layoutPlugins = dialog.findViewById<View>(R.id.layout_plugins)!!
        layoutPlugins.visibility = View.VISIBLE
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!

        recyclerView.layoutManager = GridLayoutManager(context, 3)

        // This listener is registered as a touch listener on the RecyclerView, not on the adapter.
        val listener = PluginItemClickListener(action, btnEarnPoints, preview, dialog)

        adapter.setNewData(plugins)

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // If DisplayUtil turns 2 dp into 4 px, each cell gets 4 px on top and 2 px on each
            // side, so neighbouring cells sit 4 px apart.
            private val offset = DisplayUtil.dip2px(context, 2f)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = offset.toInt()
                outRect.left = (offset / 2).toInt()
                outRect.right = (offset / 2).toInt()
            }
        })
        recyclerView.addOnItemTouchListener(listener)

        // The adapter is attached 100 ms after the sheet is shown, so the grid stays empty until
        // then, even though its data was already set above.
        Handler().postDelayed({
            setAdapterLater(recyclerView)
        }, 100)
    }

    /**
     * Handles grid taps in three ways, checked in order: apply a usable plugin, unlock by rewarded
     * ad when the build flavor allows it, or select the plugin for preview and purchase.
     */
    inner class PluginItemClickListener(
            private val action: CodingTextView,
            private val btnEarnPoints: View,
            private val preview: (Int, Boolean) -> Unit,
            private val dialog: BottomSheetDialog,
    ) : OnItemClickListener() {

        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Reads from the outer adapter, not from the adapter argument; a null item at the
            // position is ignored.
            val item: PluginItem? = this@PluginSelectDialog.adapter.getItem(position)
            item?.apply {
                val availableForUser = this@PluginSelectDialog.isUnlocked(this)
                if (availableForUser) {
                    track("config", "free_apply")
                    applyPlugin(this)
                    return
                }
                // unlock through a rewarded ad
                if (BuildFlavor.isAdUnlockEnabled()) {
                    // A false result leaves the sheet open with nothing selected.
                    watchAd("selectWidget") { isUnlocked ->
                        if (isUnlocked) {
                            applyPlugin(this@apply)
                        }
                    }
                    return
                }

                // Only this path sets selectedIndex, so the redraw moves the tick to this cell.
                selectedIndex = position
                this@PluginSelectDialog.adapter.notifyDataSetChanged()
                val applyText = if (freeTrialAvailable)
                    context.getString(R.string.apply_free_trial)
                else
                    BillingSkus.priceText() + " " + context.getString(R.string.purchase)
                // Without a trial, the label is the stored price text, a space and the purchase
                // string; an empty price text leaves just a leading space.
                action.typeText(applyText) {}
                btnEarnPoints.isEnabled = true

                // Previews the locked plugin with false as the flag, where the purchase and
                // dismiss paths pass true.
                preview.invoke(id, false)
            }
        }

        /**
         * home.currentPlugin() must implement IPluginSetting or the cast throws. Errors from
         * dismiss are ignored, and dismissing runs the listener set in show().
         */
        private fun applyPlugin(item: PluginItem) {
            track("select", item.id.toString())
            val plugin = home.currentPlugin()
            (plugin as IPluginSetting).setPlugin(type, item.id)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
    }
}
