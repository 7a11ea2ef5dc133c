/*
 * Provides terminal-style views that the home screen animates: a typing label, a percentage
 * progress line, a fading window and a divider that grows from its left edge. Each animating
 * method takes a callback for when its animation ends, so callers can chain steps one after
 * another.
 */
package com.ss.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import anim.listeners.SimpleAnimatorListener
import com.ss.aris.open.console.text.TypingOption
import com.ss.arison.views.AutoTypeTextView

/**
 * A label that types its texts like a terminal.
 */
class CodingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AutoTypeTextView(context, attrs) {

    object Modes {
        fun defaultMode() = TypingOption(30)
    }

    /**
     * Uses Modes.defaultMode(), a new TypingOption(30) on each call. showText makes the same call
     * with a mode the caller chooses.
     */
    fun typeText(text: String, onDone: () -> Unit) = typeText(text, Modes.defaultMode(), onDone)

    fun showText(text: String, mode: TypingOption, onAnimEnd: () -> Unit) = typeText(text, mode, onAnimEnd)
}

/**
 * A line filled from the left to a percentage.
 */
class ProgressLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = 0xFF33FF33.toInt() }
    var progress = 0f
        private set

    fun setUpProgress(progress: Int) {
        this.progress = progress.toFloat()
        invalidate()
    }

    fun animateProgress(progress: Int, onDone: () -> Unit) {
        // Starts from the current progress, not from zero, so animating from 40 to 70 runs 40 to
        // 70 over 500 ms and redraws on every frame.
        ValueAnimator.ofFloat(this.progress, progress.toFloat()).apply {
            duration = 500
            addUpdateListener {
                this@ProgressLineView.progress = it.animatedValue as Float
                invalidate()
            }
            addListener(object : SimpleAnimatorListener() {
                // Animator also calls onAnimationEnd after a cancel, so onDone runs whether or not
                // the animation finishes.
                override fun onAnimationEnd(animation: Animator) = onDone()
            })
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Fills from x 0 to width times progress over 100. A view 200 px wide at progress 25 draws
        // 50 px.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}

/**
 * A terminal window that fades in.
 */
class TerminalWindowView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun show(animate: Boolean, onDone: () -> Unit) {
        visibility = View.VISIBLE
        // Without animation the alpha is left as it is and onDone runs at once.
        if (!animate) return onDone()
        alpha = 0f
        // withEndAction runs only when the fade ends normally, so a cancelled fade never calls
        // onDone.
        animate().alpha(1f).setDuration(300).withEndAction(onDone).start()
    }
}

/**
 * The divider above the results; it grows from the left.
 */
class ResultDividerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun setColor(color: Int) = setBackgroundColor(color)

    fun playAnimation(onEnd: () -> Unit) {
        // With the pivot at the left edge the scale grows to the right, and setting scaleX to 0
        // first hides the view before the 400 ms run.
        pivotX = 0f
        scaleX = 0f
        animate().scaleX(1f).setDuration(400).withEndAction(onEnd).start()
    }
}
