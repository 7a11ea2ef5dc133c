package com.ss.aris.open.console.text

/**
 * How text is typed: [interval] ms per character, after [delay] ms, with [lineDelay] ms more at
 * each line break, and [endDelay] ms before the end is reported.
 */
class TypingOption(val interval: Int, val delay: Int = 0, val lineDelay: Int = 0, val endDelay: Int = 0)
