/*
 * Shows a widget plugin's drawable in an overlay window when the pipe text names its id. With no
 * parameters it prints a usage line instead.
 */
package indi.shinado.piping.pipes.impl.action.widget

import android.widget.ImageView
import com.ss.aris.PluginRepository
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.OverlayPipe
import com.ss.aris.open.pipes.entity.Pipe

/**
 * "?widgetId=N" shows the widget plugin with that id in a window.
 */
class WidgetPipe(id: Int) : OverlayPipe(id) {

    override fun onParamsEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        callback.onOutput("usage: $displayName ?widgetId=<id>")
    }

    override fun onParamsNotEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        // Takes the text after widgetId=, or the whole text when that marker is absent:
        // "?widgetId=7" gives 7, "7" gives 7, and "x" gives null.
        val widgetId = rs.executableText.substringAfter("widgetId=").toIntOrNull()
        val plugin = PluginRepository.plugins().firstOrNull { it.widgetId == widgetId }
            ?: return callback.onOutput("no widget: ${rs.executableText}")
        val view = ImageView(context).apply { setImageResource(plugin.drawable) }
        (console as AdvanceConsole).displayOverlay(view, rs, 160, 120, null)
    }

    override fun getDisplayName() = "widget"
}
