/*
 * Shows a vertical list of home-screen configuration entries and reports the chosen index through
 * onClicked, or -1 when the dialog closes without a choice. The premium state, the lock flag and
 * the unlocked key string are read once at construction. Both the click handler and ConfigAdapter
 * use them to decide whether an entry is locked, and clicking a locked entry runs
 * showPurchaseDialog instead of onClicked. Every click path swaps out the -1 dismiss listener
 * before dismissing, so closing after a choice does not also report -1.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.PurchaseDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ss.berris.home.Home
import com.ss.berris.impl.BuildFlavor
import com.ss.berris.impl.HomeAppResolver
import com.ss.berris.purchase.PurchaseStatus
import com.ss.berris.launcher.PremiumChecker
import indi.shinado.piping.utils.DisplayUtil

import config.FeatureFlags

import hacker.world.edex.R

class ConfigDialog(val home: Home, val onClicked: (position: Int) -> Unit) : Dialog(home, R.style.MGDialog) {

    /**
     * Read once when the dialog is built, so a purchase made while it is open does not unlock
     * entries in this dialog.
     */
    private val premium = home.isPremium()

    /**
     * The order fixes the position passed to onClicked: wallpaper is 0 and all settings is 6.
     * Entries with no limitedTo key can never be locked.
     */
    val configItems = listOf(
            ConfigItem(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
            ConfigItem(R.drawable.ic_config_console_style, R.string.title_config_console, limitedTo = "console"),
            ConfigItem(R.drawable.ic_config_typeface, R.string.title_config_text_appearance, limitedTo = "typeface"),
            ConfigItem(R.drawable.ic_config_results, R.string.title_config_result_view_style, limitedTo = "result"),
            ConfigItem(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style, limitedTo = "keyboard"),
            ConfigItem(R.drawable.ic_config_color, R.string.color_templates, limitedTo = "color"),
            ConfigItem(R.drawable.ic_settings, R.string.all_settings)
    )

    /**
     * Locking stays off for the "fut" build flavor whatever the flag says.
     */
    private val lockEnabled: Boolean =
        FeatureFlags().getBoolean(FeatureFlags.instance.keyLockConfigs()) && "fut" != BuildFlavor.current()

    private val unlockedConfigs: String =
        HomeAppResolver(home).unlockedConfigs()

    init {
        setContentView(R.layout.dialog_home_config)

        // A separate list lets the exit entry be appended at position configItems.size without
        // changing configItems.
        val items = ArrayList<ConfigItem>()
        items.addAll(configItems)
        if (PremiumChecker(context).shouldShowExit()) {
            items.add(ConfigItem(R.drawable.ic_note_exit, R.string.exit))
        }

        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = ConfigAdapter(items)
        rv.adapter = adapter

        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // Replacing the dismiss listener stops the dismiss at the end of this handler from
                // also sending -1 to onClicked.
                setOnDismissListener {

                }
                // The extra item after the regular config items is the exit entry
                if (position == configItems.size) {
                    PremiumChecker(context).resetDefaultHome()
                    Toast.makeText(context, R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                } else {

                    val configItem = items[position]
                    // An item is locked only when the user is not premium, the lock flag is on,
                    // the item has a limitedTo key, and unlockedConfigs does not contain that key. The
                    // check is a substring match, and an empty key is never locked.
                    if (!premium && lockEnabled && configItem.limitedTo.isNotEmpty() && !unlockedConfigs.contains(configItem.limitedTo)) {
                        showPurchaseDialog()
                    } else {
                        onClicked(position)
                    }
                }

                this@ConfigDialog.dismiss()
            }
        })

        // Picking a theme closes the dialog the same way, clearing the listener first so no -1 is
        // reported.
        home.displayThemes("config", findViewById(R.id.themeRv)) {
            setOnDismissListener { }
            dismiss()
        }

        // Closing by any other route, such as back or touching outside, reports -1. Each click
        // path and the theme callback replace this listener before they dismiss.
        setOnDismissListener {
            onClicked(-1)
        }
    }

    private fun showPurchaseDialog() {
        // The purchase dialog opens only when the status is not single purchase, VIP or earned
        // points and the show-purchase flag is on. Otherwise nothing visible happens, and the
        // config dialog still dismisses.
        home.checkPurchase(false, "config") {
            if (it != PurchaseStatus.PURCHASED_SINGLE && it != PurchaseStatus.PURCHASED_VIP && it != PurchaseStatus.EARN_POINTS && FeatureFlags().getBoolean(FeatureFlags.instance.keyShowPurchaseDialog())) {
                PurchaseDialog(home, "config", PurchaseDialog.defaultMode()).show()
            }
        }
    }

    /**
     * As an inner class it reads the dialog's premium, lockEnabled and unlockedConfigs values when
     * binding each row.
     */
    inner class ConfigAdapter(list: ArrayList<ConfigItem>) : BaseQuickAdapter<ConfigItem, BaseViewHolder>(R.layout.layout_item_home_config_small, list) {
        override fun convert(baseViewHolder: BaseViewHolder, item: ConfigItem) {
            baseViewHolder.setVisible(R.id.home_config_locked, false)
            baseViewHolder.setImageResource(R.id.home_config_icon, item.icon)
            baseViewHolder.setText(R.id.home_config_label, item.label)
            baseViewHolder.itemView.tag = baseViewHolder.adapterPosition
            // Uses the same lock test as the click handler, so the lock badge matches what a click
            // will do.
            baseViewHolder.setVisible(R.id.home_config_locked, !premium && lockEnabled && item.limitedTo.isNotEmpty() && !unlockedConfigs.contains(item.limitedTo))
            baseViewHolder.addOnClickListener(-1)
            // Each row starts 100dp to the right and transparent, then slides in and fades up over
            // 240ms. The start delay grows by 50ms per position, so row 3 begins after 150ms.
            baseViewHolder.itemView.translationX = DisplayUtil.dip2px(baseViewHolder.itemView.context, 100f).toFloat()
            baseViewHolder.itemView.alpha = 0f
            ViewCompat.animate(baseViewHolder.itemView).apply {
                setDuration(240).translationX(0f).alpha(1f).startDelay = 50L * baseViewHolder.adapterPosition
                setInterpolator(DecelerateInterpolator())
                start()
            }
        }

    }
}
