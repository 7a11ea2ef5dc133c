/*
 * Runs after a row's progress line fills: it types the unlocked subtitle with TypingOption(50)
 * and, once typing ends, turns the title white and sets the tick icon, matching the
 * already-unlocked state the adapter draws.
 */
package com.ss.berris.store

import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.text.TypingOption
import com.ss.arison.views.AutoTypeTextView
import hacker.world.edex.R

class UnlockTypingAction(private val typingView: AutoTypeTextView, private val activity: GoPremiumFreeActivity, private val titleView: TextView, private val iconView: ImageView) : () -> Unit {

    override fun invoke() {
        typingView.autoType(activity.getString(R.string.item_unlock), TypingOption(50)) {
            // OnDone action
            titleView.setTextColor(activity.getResources().getColor(R.color.white))
            iconView.setImageResource(R.drawable.ic_tick)
        }
    }
}
