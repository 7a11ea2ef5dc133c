/*
 * Builds the home screen's settings dialog: a keyboard header and three choice rows for input
 * method, result view style and console style, each seeded from InternalConfigs. HomeAppResolver
 * supplies the current layout and IME status before the layout is inflated, and both go to
 * ConfigAdapter along with a callback that opens the purchase dialog. Choosing an option parses
 * the picked value, stores it in InternalConfigs and only then posts the matching EventBus event,
 * so listeners read a setting that is already saved.
 */
package com.ss.berris.dialogs

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.arison.events.ConsoleStyleEvent
import com.ss.arison.events.InputMethodEvent
import com.ss.arison.result.horizontal.ResultViewEvent
import com.ss.berris.configs.ConfigAdapter
import com.ss.berris.configs.ConfigFragment
import com.ss.berris.configs.ConfigItem
import com.ss.berris.home.Home
import com.ss.berris.impl.HomeAppResolver
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class HomeConfigDialog(val home: Home) : Dialog(home, R.style.MGDialog) {

    private val configs = InternalConfigs(home)

    init {

        val resolver = HomeAppResolver(home)
        val layoutCallback = resolver.currentLayout()
        val imeCallback = resolver.isImeEnabled()

        setContentView(R.layout.dialog_config_universal)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(home, RecyclerView.VERTICAL, false)

        // onPurchaseRequested opens the purchase dialog tagged "config" with an empty completion
        // block, so nothing in this dialog runs after a purchase.
        val adapter = ConfigAdapter(home, imeCallback, layoutCallback, object : ConfigAdapter.Callback {
            override fun onPurchaseRequested() {
                home.showPurchaseDialog(false, "config"){}
            }
        })

        val groups = arrayListOf(
            ConfigItem(ConfigItem.headerType(), R.string.title_config_keyboard, 0, ""),
            ConfigItem(R.string.title_config_input_method, R.string.desc_config_input_method, configs.inputMethod.toString(), home.resources.getStringArray(R.array.input_method),
                { _, item ->
                    val value = item.toInt()
                    configs.inputMethod = value
                    EventBus.getDefault().post(InputMethodEvent(value))
                },
                ""
            ),
            ConfigItem(R.string.title_config_result_view_style, R.string.desc_config_result_display_view_style, configs.resultView.toString(),
                arrayOf("drawable://${R.drawable.results_1}", "drawable://${R.drawable.results_2}", "drawable://${R.drawable.results_3}", "drawable://${R.drawable.results_4}"),
                {_,item ->
                    val value = item.toInt()
                    configs.resultView = value
                    EventBus.getDefault().post(ResultViewEvent(value))
                },
                "result"
            ),
            ConfigItem(R.string.title_config_console_style, R.string.content_config_console_style, configs.consoleStyle.toString(),
                arrayOf("drawable://${R.drawable.console_style_1}", "drawable://${R.drawable.console_style_5}", "drawable://${R.drawable.console_style_4}", "drawable://${R.drawable.console_style_6}", "drawable://${R.drawable.console_style_2}", "drawable://${R.drawable.console_style_3}"),
                {_,item ->
                    val value = item.toInt()
                    configs.consoleStyle = value
                    EventBus.getDefault().post(ConsoleStyleEvent(value))
                },
                "console"
            )
        )
        adapter.setNewData(groups)

        recyclerView.adapter = adapter

        findViewById<View>(R.id.btn_more).setOnClickListener { ConfigFragment.launch(home) }
    }
}
