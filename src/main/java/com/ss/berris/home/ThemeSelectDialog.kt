/*
 * Opens a dialog in which Home lists themes into themeRv with a ThemeSelectCallback, and posts a
 * default ThemeChangedEvent on the EventBus whenever the dialog is dismissed.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.DialogInterface

import androidx.recyclerview.widget.RecyclerView

import com.ss.berris.ThemeChangedEvent

import hacker.world.edex.R

import org.greenrobot.eventbus.EventBus

class ThemeSelectDialog(
        private val home: Home
) {

    private fun notifyThemeChanged(view: DialogInterface) {
        EventBus.getDefault().post(ThemeChangedEvent(ThemeChangedEvent.defaultType()))
    }

    fun show() {
        val dialog = Dialog(home, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_themes)
        dialog.show()

        val themeRv = dialog.findViewById<RecyclerView>(R.id.themeRv)
        home.displayThemes("themes", themeRv, ThemeSelectCallback(dialog))

        // This is set after show(), so every later dismissal, by whatever route, notifies theme
        // listeners.
        dialog.setOnDismissListener {
            this@ThemeSelectDialog.notifyThemeChanged(it)
        }
    }
}
