package indi.shinado.piping.pipes.impl.action.memory

import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.arison.memory.MemoryChartPresenter

/**
 * Stops the chart when its window closes.
 */
class MemoryOverlayCallback(private val presenter: MemoryChartPresenter) : AdvanceConsole.OverlayCallback {
    override fun onClosed() = presenter.stop()
}
