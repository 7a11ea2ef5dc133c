/*
 * Binds each ConfigItem to an item_config row. A row has a title, an optional description, a lock
 * badge, and a switch, image or option strip as the item's type and options call for. Every user
 * change goes through one local lambda. It writes the new value into the item and forwards the row
 * position and value to the item's own callback. Locking is recomputed from HomeAppResolver on
 * every bind, so unlocking or going premium shows on the next rebind.
 */
package com.ss.berris.configs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.berris.impl.HomeAppResolver
import com.ss.common.WrapImageLoader
import hacker.world.edex.R

/**
 * Shows [ConfigItem] rows. A row limited to a feature the user has not unlocked (and is not premium)
 * asks [callback] for a purchase instead of changing.
 */
class ConfigAdapter(
    context: Context,
    val imeEnabled: Boolean? = null,
    val layout: Int? = null,
    private val callback: Callback? = null
) : BaseQuickAdapter<ConfigItem, BaseViewHolder>(R.layout.item_config) {

    interface Callback {
        fun onPurchaseRequested()
    }

    private val resolver = HomeAppResolver(context)

    override fun convert(helper: BaseViewHolder, item: ConfigItem) {
        val position = helper.adapterPosition
        // Locking needs all three conditions. For example, limitedTo "color" with unlockedConfigs
        // "color;widget5" is not locked, and an empty limitedTo is never locked.
        val locked = item.limitedTo.isNotEmpty() && !resolver.isPremium() && !resolver.unlockedConfigs().contains(item.limitedTo)
        val change = { value: String -> item.value = value; item.callback?.invoke(position, value) }
        helper.setText(R.id.config_title, item.label)
        helper.getView<TextView>(R.id.config_desc).apply {
            // A desc of 0 means the row has no description resource.
            visibility = if (item.desc == 0) View.GONE else View.VISIBLE
            if (item.desc != 0) setText(item.desc)
        }
        helper.getView<View>(R.id.config_locked).visibility = if (locked) View.VISIBLE else View.GONE
        helper.getView<Switch>(R.id.config_switch).apply {
            visibility = if (item.type == ConfigItem.Type.toggle()) View.VISIBLE else View.GONE
            // The old listener is removed before isChecked is set. This stops a recycled row from
            // reporting the restored state as a user change to the previously bound item.
            setOnCheckedChangeListener(null)
            // toBoolean is true only for "true" in any letter case, so any other value shows
            // unchecked.
            isChecked = item.value.toBoolean()
            setOnCheckedChangeListener { _, checked -> change(checked.toString()) }
        }
        helper.getView<ImageView>(R.id.config_image).apply {
            visibility = if (item.type == ConfigItem.Type.image()) View.VISIBLE else View.GONE
            // For image rows the value is the image uri itself.
            if (item.type == ConfigItem.Type.image()) WrapImageLoader.getInstance().displayImage(item.value, this)
            // Tapping the image re-submits the current value, so the item's callback runs without
            // the value changing.
            setOnClickListener { change(item.value) }
        }
        val options = helper.getView<LinearLayout>(R.id.config_options)
        // Rows are recycled, so old option views are cleared before the current item's options are
        // added.
        options.removeAllViews()
        // Options are identified by index. The item's value holds the chosen index as a string, so
        // the value "2" highlights the third option.
        item.options?.forEachIndexed { i, option ->
            val view = if (option.startsWith("drawable://")) ImageView(options.context).also {
                WrapImageLoader.getInstance().displayImage(option, it)
            } else TextView(options.context).apply {
                text = option
                setPadding(24, 12, 24, 12)
            }
            // The chosen option is fully opaque and the others are dimmed.
            view.alpha = if (item.value == i.toString()) 1f else 0.4f
            view.setOnClickListener {
                if (locked) callback?.onPurchaseRequested()
                else {
                    change(i.toString())
                    // Rebinding the row moves the highlight to the new choice.
                    notifyItemChanged(position)
                }
            }
            options.addView(view)
        }
    }
}
