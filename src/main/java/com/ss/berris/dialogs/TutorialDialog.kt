/*
 * Base for picker dialogs built on BillingDialog, where subclasses supply the grid images, span
 * count, subtitle array and step total, and handle select, reset and earn-points. start stores the
 * completion callback, then calls setupViews, which inflates the layout, fills the grid, wires the
 * click, preview and skip handlers and shows the dialog. Tapping a cell records selectedPosition,
 * redraws the old and new cells, enables the preview button and increments step. The callback
 * later receives dontShowAgain, whether onFinish ran, and that step count.
 */
package com.ss.berris.dialogs

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView
import hacker.world.edex.R
import indi.shinado.piping.utils.DisplayUtil
import indi.shinado.piping.config.InternalConfigs

abstract class TutorialDialog(activity: Activity, from : String, selfDialog: Boolean, val withSkip: Boolean, absInterpolator: Boolean, config : Callback?):
    BillingDialog(activity, from, selfDialog, R.style.MGDialog_Tutorial, absInterpolator, config) {

    /**
     * Counts grid taps, repeated taps on the same cell included, and is passed to the callback by
     * invokeCallback.
     */
    var step = 0
    val configs = InternalConfigs(activity)
    /**
     * Index of the highlighted grid cell, or -1 when nothing is selected. The adapter compares it
     * with each holder's position.
     */
    var selectedPosition = -1

    abstract fun getSubtitlesRes(): Int

    abstract fun getTotalSteps(): Int

    open fun setupViews() {
        inflateLayout()
        // With a skip button, touching outside does not close the dialog. Without one it switches
        // to compact mode, and further down hides the skip button and title.
        if (withSkip) setCancelableOnOutside(false)
        else {
            setCompactMode(true)
        }
        findView<TextView>(R.id.tutorial_title)?.text = activity().getString(R.string.tutorial) + "(${getTotalSteps()}/5)"
        // The subtitle array must hold at least two entries, because indexes 0 and 1 are read
        // without a check.
        val subtitles = activity().resources.getStringArray(getSubtitlesRes())
        findView<TextView>(R.id.tutorial_subtitle)?.text = subtitles[0]
        findView<TextView>(R.id.tutorial_subtitle2)?.text = subtitles[1]
        val btnPreview = findView<View>(R.id.btn_earn_points)
        btnPreview?.isEnabled = false
        findView<CodingTextView>(R.id.button_ctv)?.typeText(activity().getString(R.string.apply)){}
        val recyclerView = findView<RecyclerView>(R.id.tutorial_rv)
        recyclerView?.layoutManager = GridLayoutManager(activity(), getSpanCount())
        adapter.setNewData(getItems())
        recyclerView?.adapter = adapter
        val decoration = object : RecyclerView.ItemDecoration(){
            private val dip = DisplayUtil.dip2px(activity(), 3f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Offsets come from 3dp in pixels: top gets twice that and each side half,
                // truncated. At 6px per 3dp this gives 12px on top and 3px on the left and right.
                outRect.top = (dip * 2).toInt()
                outRect.left = (dip / 2).toInt()
                outRect.right = (dip / 2).toInt()
            }
        }
        recyclerView?.addItemDecoration(decoration)
        recyclerView?.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val previousSelectedPosition = selectedPosition
                selectedPosition = position
                btnPreview?.isEnabled = true
                adapter.notifyItemChanged(position)
                adapter.notifyItemChanged(previousSelectedPosition)
                AnalyticsTracker.logEvent(activity(), from() + "_preview")
                step++
                onItemSelected()
            }

        })
        btnPreview?.setOnClickListener{
            onEarnPoints()
        }
        // The plain skip clears the selection, closes the dialog and reports false for
        // dontShowAgain to the callback.
        findView<View>(R.id.btn_skip)?.setOnClickListener{
            resetSelection()
            dismissDialog()
            invokeCallback(false)
        }
        // The dialog is shown first, and only afterwards, when there is no skip, are the skip
        // button and title hidden and the subtitle replaced with the config string.
        showDialog()
        if (!withSkip){
            findView<View>(R.id.btn_skip)?.visibility = View.GONE
            findView<View>(R.id.tutorial_title)?.visibility = View.GONE
            findView<TextView>(R.id.tutorial_subtitle)?.setText(R.string.config)
        }
    }

    open fun inflateLayout(){
        setLayout(R.layout.dialog_tutorial_selections_rv)
    }

    abstract fun getItems() : List<Int>

    abstract fun onReset()

    abstract fun onEarnPoints()

    abstract fun onItemSelected()

    abstract fun getSpanCount() : Int

    private var callback : (Boolean, Boolean, Int) -> Unit = {_,_,_ -> }
    private var finished = false

    override fun onFinish() {
        finished = true
    }

    fun start(showSkipAll: Boolean, then : (Boolean, Boolean, Int) -> Unit) {
        // The callback has to be stored before setupViews, because the skip listener wired there
        // calls invokeCallback.
        callback = then
        setupViews()
        if (showSkipAll){
            val skipAllTextView = findView<TextView>(R.id.btn_skip)
            skipAllTextView?.setText(R.string.skip_all)
            // This replaces the listener that setupViews put on the same button. Skip all
            // therefore clears the selection, closes the dialog and logs an event without calling
            // invokeCallback.
            skipAllTextView?.setOnClickListener {
                resetSelection()
                dismissDialog()
                AnalyticsTracker.logEvent(activity(), from() + "_skip_all")
            }
        }
    }

    private fun resetSelection() {
        selectedPosition = -1
        adapter.notifyDataSetChanged()
        onReset()
    }

    fun invokeCallback(dontShowAgain: Boolean) {
        callback.invoke(dontShowAgain, finished, step)
    }

    override fun onLoaded() {
        super.onLoaded()
        // Strips "TTRL" from the source tag before logging the load event.
        AnalyticsTracker.logEvent(activity(), from().replace("TTRL", "") + "_load")
    }

    override fun onClosed() {
        onReset()
    }

    /**
     * This is set while the object is built, so it is ready before start calls setupViews.
     */
    private val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.layout_tutorial_item) {
        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setImageResource(R.id.item_image, item)
            val tick = helper.getView<View>(R.id.item_tick)
            // Only the cell at selectedPosition shows its boundary and animates its tick from
            // invisible and zero scale to full size over 200ms with an overshoot. Every other cell
            // hides both, so recycled views drop a stale highlight.
            if (selectedPosition == helper.getAdapterPosition()) {

                helper.setVisible(R.id.item_boundary, true)
                tick.alpha = 0f
                tick.scaleX = 0f
                tick.scaleY = 0f
                tick.visibility = View.VISIBLE
                tick.animate().alpha(1f).scaleY(1f).scaleX(1f).setDuration(200).setInterpolator(
                    OvershootInterpolator()
                ).start()
            } else {
                helper.setVisible(R.id.item_boundary, false)
                tick.visibility = View.GONE
            }
        }
    }
}
