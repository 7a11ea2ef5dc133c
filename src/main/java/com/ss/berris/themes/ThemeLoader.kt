/*
 * Parses the bundled theme list from assets on every call. The user's pick is kept as JSON text in
 * the "themes" preferences.
 */
package com.ss.berris.themes

import android.content.Context
import com.ss.aris.open.util.FileUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bundled themes (assets/themes.json, the first is the default) and the one the user picked.
 */
object ThemeLoader {
    private fun prefs(context: Context) = context.getSharedPreferences("themes", Context.MODE_PRIVATE)

    fun themes(context: Context): List<JSONObject> {
        // A missing asset parses as "[]", giving an empty list, so getDefaultTheme returns null.
        val array = JSONArray(FileUtil.getStringFromAssets(context, "themes.json") ?: "[]")
        return List(array.length()) { array.getJSONObject(it) }
    }

    fun getDefaultTheme(context: Context) = themes(context).firstOrNull()

    /**
     * Returns null until a theme has been saved.
     */
    fun getCustomTheme(context: Context) = prefs(context).getString("custom", null)?.let { JSONObject(it) }

    fun saveCustomTheme(context: Context, theme: JSONObject) = prefs(context).edit().putString("custom", theme.toString()).apply()
}
