/*
 * Builds, shows and returns a styled progress dialog with a title and message; the caller keeps
 * the returned Dialog to dismiss it.
 */
package com.ss.berris.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import hacker.world.edex.R

class ProgressDialogHelper {

    companion object {
        fun show(context: Context, title: String, content: String): Dialog{
            val dialog = Dialog(context, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_progress)
            // The text views are looked up only after setContentView has inflated dialog_progress,
            // so they exist here.
            dialog.show()
            dialog.findViewById<TextView>(R.id.progress_title).text = title
            dialog.findViewById<TextView>(R.id.progress_content).text = content
            return dialog
        }
    }
}
