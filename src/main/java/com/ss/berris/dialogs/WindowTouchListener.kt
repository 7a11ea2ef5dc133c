/*
 * Each tap toggles one window name in the shared selected list, saves the whole selection to
 * InternalConfigs and broadcasts only that change.
 */
package com.ss.berris.dialogs

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.arison.a3is.WindowListChangedEvent
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * A tap selects or unselects an input window; the selection is stored and announced.
 */
class WindowTouchListener(
    private val all: MutableList<String>,
    private val selected: MutableList<String>,
    dialog: UniversalConfigDialog
) : OnItemClickListener() {
    private val configs = InternalConfigs(dialog.context)

    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val window = all[position]
        // remove returns true when the name was selected, giving "-". Otherwise the name is added
        // and the change is "+".
        val change = if (selected.remove(window)) "-" else "+".also { selected.add(window) }
        // Each name is followed by ";", so ["a", "b"] is stored as "a;b;" and an empty selection
        // as "".
        configs.windowTypeList = selected.joinToString("") { "$it;" }
        // The event carries the sign and the name, for example "+a".
        EventBus.getDefault().post(WindowListChangedEvent(change + window))
        adapter.notifyItemChanged(position)
    }
}
