package com.ss.berris

/**
 * An activity that hosts themes.
 */
interface ThemeHost

/**
 * An activity that follows the applied theme.
 */
interface ThemeAware

/**
 * The theme (or a preview of it) changed; the home redraws its colours.
 */
class ThemeChangedEvent(val type: Int) {
    companion object {
        fun defaultType() = 0
    }
}
