/*
 * A settings dialog that lists ConfigItem rows: three toggles, an image row that opens a window
 * picker, and a frequency choice. Each toggle or choice writes to InternalConfigs and then posts a
 * matching EventBus event. The window picker merges the stored window list with fifteen built-in
 * drawables into a three-column grid. Its add flow lets the user pick a plugin, whose URL is
 * appended to the adapter, the selected list and the stored list, and is then broadcast as a
 * WindowListChangedEvent prefixed with "+".
 */
package com.ss.berris.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.PluginRepository
import com.ss.arison.a3is.WindowListChangedEvent
import com.ss.arison.plugins.PluginObj
import com.ss.arison.events.AutoInputEvent
import com.ss.arison.events.WindowExecuteEvent
import com.ss.arison.events.WindowTypeEvent
import com.ss.arison.events.WindowTypeGapEvent
import com.ss.berris.configs.ConfigAdapter
import com.ss.berris.configs.ConfigFragment
import com.ss.berris.configs.ConfigItem
import com.ss.common.WrapImageLoader
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class UniversalConfigDialog(context: Context) : Dialog(context, R.style.MGDialog) {

    /**
     * Shared by every row callback and by the window picker for reading and writing settings.
     */
    private val configs: InternalConfigs = InternalConfigs(context)

    init {

        setContentView(R.layout.dialog_config_universal)

        // Rows are built once in init from the stored values current at construction.
        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            it.adapter = ConfigAdapter(context).apply {
                setNewData(
                    listOf(
                        ConfigItem(
                            ConfigItem.Type.header(),
                            R.string.title_config_enable_auto_input,
                            0,
                            ""
                        ),
                        ConfigItem(
                            ConfigItem.Type.toggle(),
                            R.string.title_config_enable_auto_input,
                            R.string.desc_config_enable_auto_input,
                            configs.isAutoInputEnabled.toString(),
                            { _, value ->
                                val enabled = value.toBoolean()
                                // Each toggle callback parses the row value with toBoolean, stores
                                // it, then posts the event carrying the same flag.
                                configs.setAutoInputEnabled(enabled)
                                EventBus.getDefault().post(AutoInputEvent(enabled))
                            }
                        ),
                        ConfigItem(
                            ConfigItem.Type.toggle(),
                            R.string.title_config_execute_window,
                            R.string.desc_config_execute_window,
                            configs.isWindowExecuteEnabled.toString(),
                            { _, value ->
                                val enabled = value.toBoolean()
                                configs.setWindowExecuteEnabled(enabled)
                                EventBus.getDefault().post(WindowExecuteEvent(enabled))
                            }
                        ),
                        ConfigItem(
                            ConfigItem.Type.toggle(),
                            R.string.title_config_input_window,
                            R.string.desc_config_input_window,
                            configs.isWindowTypeEnabled.toString(),
                            { _, value ->
                                val enabled = value.toBoolean()
                                configs.setWindowTypeEnabled(enabled)
                                EventBus.getDefault().post(WindowTypeEvent(enabled))
                            }
                        ),
                        ConfigItem(
                            ConfigItem.Type.image(),
                            R.string.title_config_input_window_customize,
                            R.string.desc_config_input_window_customize,
                            "drawable://${R.drawable.ic_card_ad_window}",
                            { _, _ ->
                                openWindowPicker()
                            }
                        ),
                        ConfigItem(
                            R.string.title_config_input_window_frequency,
                            R.string.desc_config_input_window_frequency,
                            (configs.windowTypeGap - 1).toString(),
                            arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
                            { _, value ->
                                // The picker is zero-based, the stored gap starts at 1
                                val gap = value.toInt() + 1
                                // Index 2 (label "3") stores a gap of 3; the row's initial value
                                // windowTypeGap - 1 maps a stored 3 back to index 2.
                                configs.windowTypeGap = gap
                                EventBus.getDefault().post(WindowTypeGapEvent(gap))
                            }
                        )
                    )
                )
            }
        }

        // Opens the full settings screen through ConfigFragment's launcher; the click view is not
        // used.
        findViewById<View>(R.id.btn_more)
            .setOnClickListener { v -> openMoreSettings(context, v) }
    }

    private fun openMoreSettings(context: Context, v: View) {
        ConfigFragment.launcher.launch(context)
    }

    private fun openWindowPicker() {
        showWindowPicker()
    }

    /**
     * Builds the picker over the union of stored and built-in windows, wires the add button, and
     * attaches the adapter about 100 ms after the dialog is shown.
     */
    private fun showWindowPicker() {
        val windows = listOf(
            "drawable://window_img_1",
            "drawable://window_img_2",
            "drawable://window_img_3",
            "drawable://window_img_4",
            "drawable://window_img_5",
            "drawable://window_img_6",
            "drawable://window_img_7",
            "drawable://window_img_8",
            "drawable://window_img_9",
            "drawable://window_img_10",
            "drawable://window_img_11",
            "drawable://window_img_12",
            "drawable://window_img_13",
            "drawable://window_img_14",
            "drawable://window_img_15",
        )

        // Selected windows are stored as a ';'-separated list
        val selected: MutableList<String> = configs.windowTypeList.split(";")
            .filter { it.isNotEmpty() }
            .toMutableList()
        val all = selected.union(windows).toMutableList()

        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_popup_windows)
        val rv = dialog.findViewById<RecyclerView>(R.id.select_popup_window_rv)
        rv.layoutManager = GridLayoutManager(context, 3)

        // The same all and selected instances go to both the adapter and WindowTouchListener; the
        // adapter keeps the selected reference for drawing check marks.
        val adapter = PopupWindowAdapter(all, selected)
        rv.addOnItemTouchListener(WindowTouchListener(all, selected, this))

        dialog.findViewById<View>(R.id.btn_add).setOnClickListener {
            onAddWindowClicked(adapter, selected, it)
        }

        dialog.show()

        // The no-argument Handler posts onto the calling thread's looper; the adapter is attached
        // only once the delay runs.
        Handler().postDelayed({
            setAdapterDelayed(rv, adapter)
        }, 100)
    }

    /**
     * Shows a chooser with two sources: plugins and local files.
     */
    private fun onAddWindowClicked(adapter: PopupWindowAdapter, selected: MutableList<String>, it: View?) {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_popup_windows_add_from)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_from_plugin)
            .setOnClickListener { onAddFromPluginClicked(dialog, adapter, selected, it) }

        dialog.findViewById<View>(R.id.btn_local_file)
            .setOnClickListener { onAddFromLocalClicked(dialog, it) }
    }

    private fun onAddFromPluginClicked(
        dialog: Dialog,
        adapter: PopupWindowAdapter,
        selected: MutableList<String>,
        it: View?
    ) {
        // Closes the chooser before showing the plugin grid.
        dialog.dismiss()

        val d = Dialog(context, R.style.MGDialog)
        d.setContentView(R.layout.dialog_select_popup_windows_from_plugin)
        val pluginList = d.findViewById<RecyclerView>(R.id.select_plugins_rv)
        pluginList.layoutManager = GridLayoutManager(context, 3)

        val dataList = PluginRepository.plugins()
        pluginList.adapter = object : BaseQuickAdapter<PluginObj, BaseViewHolder>(R.layout.item_plugin_preview, dataList) {
            override fun convert(helper: BaseViewHolder, item: PluginObj) {
                helper.setVisible(R.id.layer_locked, false)
                helper.setImageResource(R.id.preview_image, item.drawable)
            }
        }
        pluginList.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adpt: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val item = adpt.getItem(position) as PluginObj
                val url = "plugin://show?drawable=${item.drawable}&widgetId=${item.widgetId}"

                // The URL is added in three places: the grid, the shared selected list (so its
                // check mark shows), and the stored list. The "+" prefix in the event marks it as
                // an addition.
                adapter.addData(url)
                selected.add(url)

                configs.addWindowTypeList(url)

                EventBus.getDefault().post(WindowListChangedEvent("+$url"))

                d.dismiss()
            }
        })
        d.show()
    }

    /**
     * Local files cannot be added here; the user only gets a toast pointing to settings.
     */
    private fun onAddFromLocalClicked(dialog: Dialog, it: View?) {
        dialog.dismiss()
        Toast.makeText(context, R.string.set_in_settings, Toast.LENGTH_LONG).show()
    }

    private fun setAdapterDelayed(rv: RecyclerView, adapter: PopupWindowAdapter) {
        rv.adapter = adapter
    }

    /**
     * Renders window entries: plugin URLs get a drawable resource from their query, and anything
     * else is loaded by URI.
     */
    class PopupWindowAdapter(list: MutableList<String>, private val selected: List<String>)
        : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_popup_window, list) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // Check mark visibility follows membership in the shared selected list.
            helper.setVisible(R.id.ic_selected, selected.contains(item))

            if (item.startsWith("plugin://")) {
                // Plugin entries carry their preview drawable id in the query string
                val drawableString = Uri.parse(item).getQueryParameter("drawable")
                try{
                    // A URL with drawable=123 sets resource 123, and a missing parameter falls
                    // back to ic_widget. A non-numeric value throws inside toInt, is caught and
                    // printed, and leaves the image unset.
                    helper.setImageResource(R.id.preview_image, drawableString?.toInt() ?: R.drawable.ic_widget)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            } else {
                WrapImageLoader.getInstance().displayImage(item, helper.getView<ImageView>(R.id.preview_image))
            }
        }
    }
}
