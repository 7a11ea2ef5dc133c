package com.ss.arison.plugins

import android.app.Activity
import android.content.Context

interface IPluginSetting {
    fun setPlugin(type: Int, pluginId: Int)
}

class PluginItem(val id: Int, val icon: Int, val isFree: Boolean)

class PluginObj(val drawable: Int, val widgetId: Int)

/**
 * The plugin chosen for each slot of the home; -1 when none was chosen.
 */
class PluginSlots(activity: Activity) : IPluginSetting {
    private val prefs = activity.getSharedPreferences("plugin_slots", Context.MODE_PRIVATE)

    fun getSlotId(slot: Int) = prefs.getInt("slot$slot", -1)

    override fun setPlugin(type: Int, pluginId: Int) = prefs.edit().putInt("slot$type", pluginId).apply()
}
