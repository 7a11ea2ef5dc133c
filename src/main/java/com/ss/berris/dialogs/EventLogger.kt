package com.ss.berris.dialogs

object EventLogger {
    /**
     * The event key of the tutorials.
     */
    fun baseKey() = "TTRL"
}
