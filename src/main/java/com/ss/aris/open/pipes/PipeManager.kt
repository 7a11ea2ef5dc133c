package com.ss.aris.open.pipes

import android.content.Context
import com.ss.aris.open.pipes.entity.Pipe

/**
 * The console's pipes, by id and by name.
 */
class PipeManager(private val context: Context, private val console: Any) {
    private val pipes = LinkedHashMap<Int, BasePipe>()

    fun register(pipe: BasePipe) {
        pipe.attach(context, console)
        pipes[pipe.id] = pipe
    }

    fun getBasePipeById(id: Int): BasePipe = pipes.getValue(id)

    fun execute(pipe: Pipe) = pipe.startExecution()

    /**
     * Runs the pipe named [input]; false when there is none.
     */
    fun run(input: String): Boolean {
        val pipe = pipes.values.firstOrNull { it.displayName == input } ?: return false
        execute(Pipe(pipe.defaultPipe))
        return true
    }
}
