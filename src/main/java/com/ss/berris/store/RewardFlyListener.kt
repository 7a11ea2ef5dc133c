/*
 * Last stage of the reward animation: it moves the +n number onto the points counter while
 * shrinking and dimming it. It then writes the new total into the counter, hides the reward layout
 * and runs onDone, which in GoPremiumFreeActivity is updateUnlocks.
 */
package com.ss.berris.store

import android.animation.Animator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import anim.listeners.SimpleAnimatorListener
import hacker.world.edex.R

class RewardFlyListener(private val activity: GoPremiumFreeActivity, private val sourceView: TextView, private val endView: View, private val onDone: () -> Unit) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        val to = IntArray(2)
        val from = IntArray(2)

        // Both positions are screen coordinates, so their difference is the offset the number must
        // travel.
        activity.findViewById<TextView>(R.id.current_points_tv).getLocationOnScreen(to)
        sourceView.getLocationOnScreen(from)

        activity.logMessage("from: $from to $to")

        val animationSet = AnimationSet(true)

        val translate = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (to[0] - from[0]).toFloat(),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, (to[1] - from[1]).toFloat())

        // Shrinks the number to a third of its size, pivoting on the view's top-left corner.
        val s = 0.33f
        val scale = ScaleAnimation(1.0f, s, 1.0f, s)

        val fade = AlphaAnimation(1.0f, 0.3f)

        animationSet.addAnimation(scale)
        animationSet.addAnimation(translate)
        animationSet.addAnimation(fade)

        animationSet.duration = 500
        // The number snaps back when the set ends, but its layout is hidden in the same end
        // callback.
        animationSet.fillAfter = false
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The counter changes only when the number arrives; rewardPoints has already set
                // activity.points.
                activity.findViewById<TextView>(R.id.current_points_tv).text = activity.points.toString()
                endView.visibility = View.GONE
                onDone()
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })

        sourceView.startAnimation(animationSet)
    }
}
