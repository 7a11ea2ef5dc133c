/*
 * Finishes the unlock animation for a row crossed during this visit: once the cover has faded, it
 * hides the cover and animates the progress line to the row's value, handing UnlockTypingAction to
 * run when the line is full.
 */
package com.ss.berris.store

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import anim.listeners.SimpleAnimatorListener
import com.ss.arison.views.AutoTypeTextView
import com.ss.views.ProgressLineView

class LockCoverAnimatorListener(private val lockedCover: View, private val progressLineView: ProgressLineView, private val progress: Int, private val typingView: AutoTypeTextView, private val activity: GoPremiumFreeActivity, private val titleView: TextView, private val iconView: ImageView) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        lockedCover.visibility = View.INVISIBLE
        // Fill the progress line, then type the unlocked text
        progressLineView.animateProgress(progress, UnlockTypingAction(typingView, activity, titleView, iconView))
    }
}
