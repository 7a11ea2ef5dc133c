package com.ss.berris.configs

import android.content.Context
import android.graphics.Color
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.berris.ThemeChangedEvent
import com.ss.berris.analytics.AnalyticsTracker
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * A theme is a JSON object: "name" and a colour ("#RRGGBB") per lower-case [ColorType] name, e.g.
 * {"name":"Amber","theme":"#FFB300","base":"#FFCA28"}. Applying it stores its colours.
 */
object ThemeApplier {

    fun applyThemeFromString(host: Context, json: String, from: String) = applyTheme(host, JSONObject(json), from)

    /**
     * With [refresh] the home redraws at once (through [ThemeChangedEvent]).
     */
    fun applyTheme(host: Context, theme: JSONObject, from: String, refresh: Boolean = false) {
        val configs = InternalConfigs(host)
        for (type in ColorType.values()) {
            val color = theme.optString(type.name.lowercase())
            if (color.isNotEmpty()) configs.setTextColor(type, Color.parseColor(color))
        }
        AnalyticsTracker.logEvent(host, "theme", from, theme.optString("name"))
        if (refresh) EventBus.getDefault().post(ThemeChangedEvent(ThemeChangedEvent.defaultType()))
    }
}
