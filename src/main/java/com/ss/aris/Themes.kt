/*
 * Holds fixed default colours for the keyboard and the console, with one shared opaque green for
 * text, buttons, theme and base.
 */
package com.ss.aris

import android.graphics.Color
import android.graphics.Typeface

/**
 * The keyboard's default colours and style.
 */
class ThemeColors {
    val keyboardBackground = Color.BLACK
    val keyboardButtonColor = GREEN
    val keyboardStyle = 0
    val keyboardTextColor = GREEN
    val keyboardStyleColor = keyboardStyle
}

/**
 * The console's default colours, typeface and greeting.
 */
class ThemeColorSet {
    val textColor = GREEN
    val appColor = Color.WHITE
    val contactColor = 0xFFFFD740.toInt()
    val pipeColor = 0xFF00E5FF.toInt()
    val themeColor = GREEN
    val baseColor = GREEN
    val typeface: Typeface = Typeface.MONOSPACE
    /**
     * The backslashes stop Kotlin string templating, so the text holds the literal markers $u and
     * $t.
     */
    val initText = "Welcome, \$u//\$t"
}

private const val GREEN = 0xFF33FF33.toInt()
