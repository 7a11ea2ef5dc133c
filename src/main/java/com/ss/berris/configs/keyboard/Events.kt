/*
 * Event payloads carrying a new colour for the keyboard's buttons or text.
 */
package com.ss.berris.configs.keyboard

class KeyboardButtonColorEvent(val color: Int)

class KeyboardTextColorEvent(val color: Int)
