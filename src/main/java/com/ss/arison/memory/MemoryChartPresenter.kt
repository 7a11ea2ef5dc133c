/*
 * Samples the device's used memory on the main thread and draws the last 30 samples as a line
 * chart. start posts the sampler, which plots and then reposts itself every second until stop.
 * start first removes any pending sampler, so repeated calls keep a single loop. clean runs on a
 * worker thread, asking the system to kill the background processes of each package in every other
 * running process. It then plots once more and calls back on the main thread.
 */
package com.ss.arison.memory

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Process
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.view.LineChartView

/**
 * Plots the device's used memory (MB) once a second and frees the memory of background
 * processes.
 */
class MemoryChartPresenter(context: Context, private val chart: LineChartView) {

    var lineColor = Color.GREEN

    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val handler = Handler(Looper.getMainLooper())
    private val values = ArrayList<PointValue>()
    /**
     * The x coordinate of the next point. It grows by one per sample and prepare does not reset
     * it.
     */
    private var sample = 0f
    private val sampler = object : Runnable {
        override fun run() {
            plot()
            handler.postDelayed(this, 1000)
        }
    }

    fun prepare() {
        chart.isInteractive = false
        values.clear()
    }

    fun start() {
        handler.removeCallbacks(sampler)
        handler.post(sampler)
    }

    fun stop() {
        handler.removeCallbacks(sampler)
    }

    fun clean(onDone: () -> Unit) {
        Thread {
            // runningAppProcesses may be null, hence orEmpty. The filter skips this app's own
            // process.
            activityManager.runningAppProcesses.orEmpty()
                .filter { it.pid != Process.myPid() }
                .flatMap { it.pkgList.orEmpty().toList() }
                .forEach { activityManager.killBackgroundProcesses(it) }
            handler.post {
                plot()
                onDone()
            }
        }.start()
    }

    private fun plot() {
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)
        // Used memory is total minus available, in MB: e.g. 4294967296 − 2147483648 bytes gives
        // 2048.
        values.add(PointValue(sample++, (info.totalMem - info.availMem) / 1048576f))
        // Keeps a window of 30 points by dropping the oldest one.
        if (values.size > 30) values.removeAt(0)
        // The Line gets its own copy of the list, so later additions and removals do not change
        // the drawn data.
        chart.lineChartData = LineChartData(listOf(Line(ArrayList(values)).setColor(lineColor).setHasPoints(false)))
    }
}
