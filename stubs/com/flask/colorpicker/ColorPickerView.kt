// Stand-in for the flask colour picker view: a hue (x) × saturation (y) field, combined with the linked sliders.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.flask.colorpicker.slider.AlphaSlider
import com.flask.colorpicker.slider.LightnessSlider

/**
 * Picks from a flat rectangle, where the library draws a colour wheel of circles, so a touch point
 * maps to a different colour than it would there.
 */
fun interface OnColorChangedListener {
    fun onColorChanged(selectedColor: Int)
}

class ColorPickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val listeners = mutableListOf<OnColorChangedListener>()
    private val paint = Paint()
    private var alphaSlider: AlphaSlider? = null
    private var lightnessSlider: LightnessSlider? = null
    private var hue = 0f
    private var saturation = 0f
    private var color = Color.WHITE

    fun getSelectedColor(): Int = color

    fun addOnColorChangedListener(listener: OnColorChangedListener) {
        listeners += listener
    }

    fun setAlphaSlider(slider: AlphaSlider?) {
        alphaSlider = slider
        slider?.onChange = { update() }
    }

    fun setLightnessSlider(slider: LightnessSlider?) {
        lightnessSlider = slider
        slider?.onChange = { update() }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.shader = LinearGradient(0f, 0f, w, 0f, HUES, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.shader = LinearGradient(0f, 0f, 0f, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
    }

    /** Down and move pick the colour under the finger: full saturation at the top, none at the bottom. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && width > 0 && height > 0) {
            hue = 360f * (event.x / width).coerceIn(0f, 1f)
            saturation = 1f - (event.y / height).coerceIn(0f, 1f)
            update()
        }
        return true
    }

    private fun update() {
        val alpha = Math.round(255 * (alphaSlider?.value ?: 1f))
        color = Color.HSVToColor(alpha, floatArrayOf(hue, saturation, lightnessSlider?.value ?: 1f))
        invalidate()
        listeners.forEach { it.onColorChanged(color) }
    }

    private companion object {
        val HUES = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED)
    }
}
