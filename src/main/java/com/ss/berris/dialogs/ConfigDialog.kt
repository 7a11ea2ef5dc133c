/*
 * Shows a dialog with one setting, an auto input switch under a header, in a vertical
 * RecyclerView. Toggling the switch writes the new value to InternalConfigs, then posts an
 * AutoInputEvent on the default EventBus so listeners react at once. The more button opens
 * ConfigFragment.
 */
package com.ss.berris.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.arison.events.AutoInputEvent
import com.ss.berris.configs.ConfigAdapter
import com.ss.berris.configs.ConfigFragment
import com.ss.berris.configs.ConfigItem
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class ConfigDialog(context: Context) : Dialog(context, R.style.MGDialog){

    private val configs = InternalConfigs(context)

    init {
        setContentView(R.layout.dialog_config_universal)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val adapter = ConfigAdapter(context)
        val groups = arrayListOf(
            ConfigItem(ConfigItem.headerType(), R.string.title_config_enable_auto_input, 0, ""),
            ConfigItem(ConfigItem.switchType(), R.string.title_config_enable_auto_input, R.string.desc_config_enable_auto_input, configs.isAutoInputEnabled.toString(), { position, item ->
                val value = item.toBoolean()
                configs.isAutoInputEnabled = value
                EventBus.getDefault().post(AutoInputEvent(value))
            })
        )
        adapter.setNewData(groups)

        recyclerView.adapter = adapter

        findViewById<View>(R.id.btn_more).setOnClickListener { ConfigFragment.launch(context) }
    }
}
