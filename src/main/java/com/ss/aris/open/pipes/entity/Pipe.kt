package com.ss.aris.open.pipes.entity

import com.ss.aris.open.pipes.BasePipe

/**
 * One run of a [BasePipe] with its executable, e.g. "?widgetId=3".
 */
class Pipe(val basePipe: BasePipe) {

    constructor(pipe: Pipe) : this(pipe.basePipe) {
        executableText = pipe.executableText
    }

    var executableText = ""
        private set

    fun setExecutable(executable: String) {
        executableText = executable
    }

    fun startExecution() = basePipe.startExecution(this)
}
