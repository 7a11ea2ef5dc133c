package com.ss.common.callback

/**
 * Told by the tutorial and billing dialogs when their choice has been applied.
 */
fun interface Callback {
    fun onResult(applied: Boolean)
}
