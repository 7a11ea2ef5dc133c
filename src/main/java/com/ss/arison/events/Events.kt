/*
 * Plain value carriers for setting events; ColorChangedEvent pairs a ColorType with the colour
 * that the home previews on its console.
 */
package com.ss.arison.events

import com.ss.aris.open.console.functionality.ITextureAris

class AutoInputEvent(val enabled: Boolean)

class ColorChangedEvent(val type: ITextureAris.ColorType, val color: Int)

class ConsoleStyleEvent(val style: Int)

class InputMethodEvent(val method: Int)

class WindowExecuteEvent(val enabled: Boolean)

class WindowTypeEvent(val enabled: Boolean)

class WindowTypeGapEvent(val gap: Int)
