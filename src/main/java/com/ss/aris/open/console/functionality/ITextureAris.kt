package com.ss.aris.open.console.functionality

/**
 * A console whose colours follow a theme.
 */
interface ITextureAris {
    enum class ColorType { APP, CONTACT, PIPE, THEME, TERMINAL_BAR, TERMINAL_BACKGROUND, BASE }

    fun getDefaultTextColor(type: ColorType): Int
}
