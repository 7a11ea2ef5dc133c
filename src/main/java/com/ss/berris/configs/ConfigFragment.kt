/*
 * Builds a settings screen entirely in code: a RecyclerView with a ConfigAdapter holding a header
 * and three toggles. The toggles cover auto input, window execution and window typing. Each toggle
 * starts from the value stored in InternalConfigs. When switched, it first stores the new value
 * and then posts the matching event on the default EventBus. Host shows the fragment full-screen,
 * and launch starts Host from any context.
 */
package com.ss.berris.configs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.arison.events.AutoInputEvent
import com.ss.arison.events.WindowExecuteEvent
import com.ss.arison.events.WindowTypeEvent
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * All settings: the switches of the config dialogs, in one list.
 */
class ConfigFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val configs = InternalConfigs(context)
        // The toggle value goes through a string, "true" or "false", and back via toBoolean. The
        // event parameter takes a constructor reference such as ::AutoInputEvent.
        fun toggle(title: Int, desc: Int, value: Boolean, store: (Boolean) -> Unit, event: (Boolean) -> Any) =
            ConfigItem(ConfigItem.Type.toggle(), title, desc, value.toString()) { _, v ->
                store(v.toBoolean())
                EventBus.getDefault().post(event(v.toBoolean()))
            }
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // No Callback is given, but none of these rows has a limitedTo, so none is ever
            // locked.
            adapter = ConfigAdapter(context).apply {
                setNewData(listOf(
                    ConfigItem(ConfigItem.headerType(), R.string.all_settings, 0, ""),
                    toggle(R.string.title_config_enable_auto_input, R.string.desc_config_enable_auto_input,
                        configs.isAutoInputEnabled, configs::setAutoInputEnabled, ::AutoInputEvent),
                    toggle(R.string.title_config_execute_window, R.string.desc_config_execute_window,
                        configs.isWindowExecuteEnabled, configs::setWindowExecuteEnabled, ::WindowExecuteEvent),
                    toggle(R.string.title_config_input_window, R.string.desc_config_input_window,
                        configs.isWindowTypeEnabled, configs::setWindowTypeEnabled, ::WindowTypeEvent)
                ))
            }
        }
    }

    /**
     * The screen that hosts the fragment.
     */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // After a recreation the fragment manager restores the fragment itself; adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction().replace(android.R.id.content, ConfigFragment()).commit()
            }
        }
    }

    companion object {
        /**
         * Returns the companion itself, so ConfigFragment.launcher.launch(context) works the same
         * as ConfigFragment.launch(context).
         */
        val launcher get() = this

        fun launch(context: Context) =
            context.startActivity(Intent(context, Host::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
