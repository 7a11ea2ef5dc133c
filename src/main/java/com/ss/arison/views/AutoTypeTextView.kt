/*
 * Types queued texts one character at a time on the main looper. typeText appends a request to
 * pending and starts typeNext only when nothing is typing. typeNext clears the view after the
 * option's delay and hands off to typeFrom. typeFrom appends one character, then waits interval
 * ms, plus lineDelay after a newline. At the end it waits endDelay, calls onDone and moves on to
 * the next request.
 */
package com.ss.arison.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView
import com.ss.aris.open.console.text.TypingOption

/**
 * Types texts one character at a time. A text asked for while another is typing waits its turn;
 * each one replaces the text before it.
 */
open class AutoTypeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private val typer = Handler(Looper.getMainLooper())
    private val pending = ArrayDeque<Triple<String, TypingOption, () -> Unit>>()
    private var typing = false

    fun autoType(text: String, option: TypingOption, onDone: () -> Unit) = typeText(text, option, onDone)

    fun typeText(text: String, option: TypingOption, onDone: () -> Unit) {
        pending.addLast(Triple(text, option, onDone))
        if (!typing) typeNext()
    }

    private fun typeNext() {
        // An empty queue resets typing to false, so the next typeText call starts typing again.
        val (text, option, onDone) = pending.removeFirstOrNull() ?: return run { typing = false }
        typing = true
        typer.postDelayed({
            setText("")
            typeFrom(text, 0, option, onDone)
        }, option.delay.toLong())
    }

    private fun typeFrom(text: String, i: Int, option: TypingOption, onDone: () -> Unit) {
        if (i == text.length) {
            typer.postDelayed({
                onDone()
                typeNext()
            }, option.endDelay.toLong())
            return
        }
        append(text[i].toString())
        // For example, interval 50 and lineDelay 200 give a 50 ms wait after a letter and 250 ms
        // after '\n'.
        val wait = option.interval + if (text[i] == '\n') option.lineDelay else 0
        typer.postDelayed({ typeFrom(text, i + 1, option, onDone) }, wait.toLong())
    }
}
