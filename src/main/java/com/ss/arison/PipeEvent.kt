package com.ss.arison

import com.ss.aris.open.pipes.entity.Pipe

/**
 * Asks the home to run [pipe].
 */
class PipeEvent(val pipe: Pipe)
