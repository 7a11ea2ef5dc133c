/*
 * Second stage of the reward animation: after the reward layout has faded in, the caption and the
 * dim background fade out, and once the background is gone RewardFlyListener takes over, carrying
 * onDone along.
 */
package com.ss.berris.store

import android.animation.Animator
import android.view.View
import android.widget.TextView
import anim.listeners.SimpleAnimatorListener

class RewardAnimatorListener(private val textView: TextView, private val backgroundView: View, private val activity: GoPremiumFreeActivity, private val numberView: TextView, private val layoutView: View, private val onDone: () -> Unit) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        textView.animate().alpha(0f).start()
        // Once the background has faded, the number flies to the points counter
        backgroundView.animate().alpha(0f)
                .setListener(RewardFlyListener(activity, numberView, layoutView, onDone))
                .start()
    }
}
