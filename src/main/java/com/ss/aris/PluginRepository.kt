/*
 * Lists the home-slot plugins from an ordered table of ids to drawables, plus the widgets that can
 * open in a window. allPlugins keeps the table's insertion order and marks ids 20 and 21 as free.
 * iconOf looks an id up in the same table.
 */
package com.ss.aris

import com.ss.arison.plugins.PluginItem
import com.ss.arison.plugins.PluginObj
import hacker.world.edex.R

/**
 * The plugins that can fill a home slot, and the widgets that can open in a window.
 */
object PluginRepository {
    /**
     * Ids in this set are offered without purchase; every other plugin id is marked not free.
     */
    private val FREE = setOf(20, 21)

    /**
     * A LinkedHashMap keeps insertion order, so allPlugins lists plugins in this order. The id 32
     * has no entry.
     */
    private val icons = linkedMapOf(
        1 to R.drawable.plugin_my_location, 2 to R.drawable.plugin_globe, 3 to R.drawable.plugin_folder,
        4 to R.drawable.plugin_map, 5 to R.drawable.plugin_matrix, 6 to R.drawable.plugin_memory,
        7 to R.drawable.plugin_code, 8 to R.drawable.plugin_terminal, 9 to R.drawable.plugin_hacker,
        10 to R.drawable.plugin_radar, 11 to R.drawable.plugin_beth, 12 to R.drawable.plugin_cyber,
        13 to R.drawable.plugin_seth, 14 to R.drawable.plugin_blue, 15 to R.drawable.plugin_h2d,
        16 to R.drawable.plugin_h2d0, 17 to R.drawable.plugin_h2d1, 18 to R.drawable.plugin_h3d,
        19 to R.drawable.plugin_hud, 20 to R.drawable.plugin_linear0, 21 to R.drawable.plugin_linear1,
        22 to R.drawable.plugin_h2ck, 23 to R.drawable.plugin_tech, 24 to R.drawable.plugin_irm2,
        25 to R.drawable.plugin_ironman, 26 to R.drawable.plugin_agent, 27 to R.drawable.plugin_bat,
        28 to R.drawable.plugin_bat_plane, 29 to R.drawable.plugin_bat_suit, 30 to R.drawable.plugin_wakanda,
        31 to R.drawable.plugin_bp, 33 to R.drawable.plugin_scan_body, 34 to R.drawable.plugin_encrypt,
        35 to R.drawable.plugin_edex, 36 to R.drawable.plugin_world_map, 37 to R.drawable.plugin_camo,
        38 to R.drawable.plugin_p38, 39 to R.drawable.plugin_p39, 40 to R.drawable.plugin_p40,
        41 to R.drawable.plugin_p41
    )

    /**
     * For example, id 20 gives PluginItem(20, plugin_linear0, true) and id 1 gives a plugin that
     * is not free.
     */
    fun allPlugins() = icons.map { (id, icon) -> PluginItem(id, icon, id in FREE) }

    /**
     * getValue throws NoSuchElementException for an id with no entry, such as 0 or 32, so callers
     * pass ids taken from allPlugins.
     */
    fun iconOf(internalId: Int) = icons.getValue(internalId)

    /**
     * Each entry pairs a preview drawable with a widget id. The list is built anew on each call.
     */
    fun plugins() = listOf(
        PluginObj(R.drawable.c_widget_matrix, 2), PluginObj(R.drawable.c_widget_map, 3),
        PluginObj(R.drawable.c_widget_notification, 4), PluginObj(R.drawable.c_widget_ironman, 5),
        PluginObj(R.drawable.c_widget_ironman2, 7), PluginObj(R.drawable.world_map1, 8),
        PluginObj(R.drawable.world_map2, 9), PluginObj(R.drawable.world_map4, 10)
    )
}
