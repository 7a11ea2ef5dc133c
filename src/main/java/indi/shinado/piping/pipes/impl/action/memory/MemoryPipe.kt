/*
 * Shows a memory overlay when the pipe runs without parameters: it inflates a layout whose line
 * chart is driven by MemoryChartPresenter, tints it with the theme color on texture consoles, then
 * types an intro, opens a terminal and reveals a blinking button. Tapping the button hides them,
 * types a cleaning message and asks the presenter to clean, typing a done message when it
 * finishes.
 */
package indi.shinado.piping.pipes.impl.action.memory

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.text.TypingOption
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.OverlayPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.R
import com.ss.arison.memory.MemoryChartPresenter
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.views.TerminalWindowView
import lecho.lib.hellocharts.view.LineChartView

class MemoryPipe : OverlayPipe {

    constructor(id: Int) : super(id)

    override fun onParamsEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        AnalyticsTracker.track(context, displayName, "display")
        val view = LayoutInflater.from(context).inflate(R.layout.layout_memory, null, false)
        val lineChartView = view.findViewById<LineChartView>(R.id.lineChartView)

        val presenter = MemoryChartPresenter(context, lineChartView)

        // Only texture consoles supply a theme color; on others the view keeps the layout's
        // background and the presenter its default line color.
        console.let {
            if (it is ITextureAris) {
                // The user's THEME text color, falling back to the console default; the same color
                // draws the chart line.
                val textureColor = configurations.getTextColor(ITextureAris.ColorType.THEME, it.getDefaultTextColor(ITextureAris.ColorType.THEME))
                // theme color with a low alpha as the background
                view.setBackgroundColor(ColorUtils.setAlphaComponent(textureColor, 64))

                presenter.lineColor = textureColor
            }
        }

        val tv = view.findViewById<AutoTypeTextView>(R.id.memory_tv)
        // The nested steps run from this callback, so the terminal and button appear only after it
        // fires.
        tv.typeText(context.getString(R.string.memory_analysis), TypingOption(50, 1000, 100, 200)) {
            val terminal = view.findViewById<TerminalWindowView>(R.id.terminalConsoleView)
            terminal.show(true) {
                val animation = AlphaAnimation(1.0f, 0.0f) //to change visibility from visible to invisible
                animation.interpolator = AccelerateInterpolator() //to slow down at the starting and make it fast at end
                animation.duration = 500 //500 ms duration for each animation cycle
                animation.repeatMode = Animation.REVERSE //animation will start from end point once ended.
                animation.repeatCount = Animation.INFINITE //repeating indefinitely

                val bling = view.findViewById<View>(R.id.bling)
                bling.visibility = View.VISIBLE
                bling.startAnimation(animation)

                bling.setOnClickListener { _ ->
                    AnalyticsTracker.track(context, displayName, "clean")
                    terminal.visibility = View.GONE
                    // The animation repeats forever, so it is cleared before the button is hidden.
                    bling.clearAnimation()
                    bling.visibility = View.GONE

                    tv.typeText(context.getString(R.string.memory_cleaning), TypingOption(50, 0, 100, 200)) {}

                    // The done message waits for the presenter's clean callback, while the
                    // cleaning message starts at once.
                    presenter.clean {
                        tv.typeText(context.getString(R.string.memory_cleared), TypingOption(50, 0, 100, 200)) {}
                    }
                }

            }
        }
        // The presenter is prepared and started before the overlay is displayed, and the overlay
        // callback receives it.
        presenter.prepare()
        presenter.start()
        (console as AdvanceConsole).displayOverlay(view, rs, 280, 200, MemoryOverlayCallback(presenter))
    }

    override fun resolveDefaultIcon(pipe: Pipe): Int {
        return R.drawable.ic_p_memory
    }

    override fun getDisplayName(): String {
        return "memory"
    }
}
