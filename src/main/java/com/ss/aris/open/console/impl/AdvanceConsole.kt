package com.ss.aris.open.console.impl

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.aris.open.pipes.entity.Pipe

/**
 * A console that can show views in windows over its text.
 */
interface AdvanceConsole {
    interface OverlayCallback {
        fun onClosed()
    }

    fun displayOverlay(view: View, pipe: Pipe?, width: Int, height: Int, callback: OverlayCallback?): Overlay
}

/**
 * A window over the console: a title bar that closes it, above the content.
 */
class Overlay(private val layer: ViewGroup, content: View, title: String, icon: Int, private val callback: AdvanceConsole.OverlayCallback?) {

    val window: View = LinearLayout(layer.context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xE0101010.toInt())
        addView(TextView(context).apply {
            text = "× $title"
            setTextColor(Color.WHITE)
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            setOnClickListener { dissmiss() }
        })
        addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun dissmiss() {
        layer.removeView(window)
        callback?.onClosed()
    }
}
