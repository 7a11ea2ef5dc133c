// Stand-in for the flask colour picker's sliders: a 0..1 value set by touch x, drawn as a gradient bar with a marker.
package com.flask.colorpicker.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The bars draw fixed gradients that ignore the picked colour, while the library's sliders shade
 * their bar from the current colour.
 */
abstract class Slider(context: Context, attrs: AttributeSet?, private val start: Int, private val end: Int) : View(context, attrs) {
    private val paint = Paint()

    /** 0f..1f, default 1f. */
    var value = 1f
        private set

    /** Set by the linked ColorPickerView. */
    internal var onChange: (() -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.shader = LinearGradient(0f, 0f, w, 0f, start, end, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.shader = null
        paint.color = Color.GRAY
        canvas.drawRect(value * w - 3, 0f, value * w + 3, h, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width > 0) {
            value = (event.x / width).coerceIn(0f, 1f)
            invalidate()
            onChange?.invoke()
        }
        return true
    }
}

class AlphaSlider(context: Context, attrs: AttributeSet?) : Slider(context, attrs, Color.TRANSPARENT, Color.WHITE)

class LightnessSlider(context: Context, attrs: AttributeSet?) : Slider(context, attrs, Color.BLACK, Color.WHITE)
