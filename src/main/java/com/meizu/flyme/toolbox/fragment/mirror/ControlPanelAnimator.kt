/*
 * Slides a control panel vertically to show or hide it, and can give it a blurred background. Each
 * animateVisibility call cancels any set still running, then builds a 250 ms translationY
 * animation. Its listener makes the panel visible on start and applies the requested visibility
 * only at an end that was not cancelled. animating is true between those two callbacks.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.meizu.common.renderer.drawable.RenderDrawable
import com.meizu.common.renderer.effect.EffectRenderer
import com.meizu.flyme.toolbox.util.AnimInterpolators
import com.ruiwei.rv.toolbox.R

/**
 * Control panel animator.
 *
 */
class ControlPanelAnimator(controlPanel: View, blur: Boolean) {
    private val controlPanel: View
    private val resources: Resources
    /**
     * Holds the running set so the next call can cancel it. It is cleared on a normal end.
     */
    private var animatorSet: ViewPropertyAnimatorCompatSet? = null
    var animating = false

    init {
        this.controlPanel = controlPanel
        // Returning true for every touch keeps touches on the panel from reaching views beneath
        // it.
        controlPanel.setOnTouchListener(ConsumeTouchListener)
        if (blur) {
            // Blurred background drawable for the panel
            EffectRenderer.initialize(controlPanel.context)
            val blurDrawable: RenderDrawable = RenderDrawable()
            blurDrawable.setColor(657930)
            blurDrawable.setEffectEnabled(true)
            controlPanel.background = blurDrawable
        }
        this.resources = controlPanel.resources
    }

    fun animateVisibility(visibility: Int) {
        animatorSet?.cancel()
        val listener: ViewPropertyAnimatorListener = object : ViewPropertyAnimatorListener {
            // Kept per call, so a cancelled run's end callback cannot overwrite the state set by
            // the newer run.
            private var cancelled = false
            override fun onAnimationCancel(view: View?) {
                cancelled = true
            }

            override fun onAnimationEnd(view: View?) {
                if (cancelled) return
                animatorSet = null
                controlPanel.visibility = visibility
                animating = false
            }

            override fun onAnimationStart(view: View?) {
                // Made visible before moving, so a hide animation stays on screen while it slides
                // out.
                controlPanel.visibility = View.VISIBLE

                cancelled = false

                animating = true
            }
        }

        // Showing animates only from INVISIBLE. A request that matches no branch leaves the panel
        // unchanged.
        if (visibility == View.VISIBLE && controlPanel.visibility == View.INVISIBLE) {
            // Hidden: slide the panel up into view.
            var measuredHeight: Int = controlPanel.measuredHeight
            if (measuredHeight == 0) {
                // Before the first layout, measuredHeight is 0, so the dimen height places the
                // panel off screen instead.
                measuredHeight = resources.getDimensionPixelSize(R.dimen.mirror_control_panel_height)
            }
            if (controlPanel.visibility != View.VISIBLE) {
                // Starts one panel height below its resting place, e.g. 200 px, then animates back
                // to 0.
                ViewCompat.setTranslationY(controlPanel, measuredHeight.toFloat())
            }
            val animatorSet = ViewPropertyAnimatorCompatSet()
            val translateUp: ViewPropertyAnimatorCompat =
                ViewCompat.animate(controlPanel).translationY(0f)
            translateUp.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR)
            animatorSet.play(translateUp)
            animatorSet.setDuration(250)
            animatorSet.setListener(listener)
            this.animatorSet = animatorSet
            animatorSet.start()
        } else if (controlPanel.visibility == View.VISIBLE) {
            // Visible: slide the panel down out of view.
            val measuredHeight: Int = controlPanel.measuredHeight
            val animatorSet = ViewPropertyAnimatorCompatSet()
            val translateDown: ViewPropertyAnimatorCompat =
                ViewCompat.animate(controlPanel).translationY(measuredHeight.toFloat())
            translateDown.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR)
            animatorSet.play(translateDown)
            animatorSet.setDuration(250)
            animatorSet.setListener(listener)
            this.animatorSet = animatorSet
            animatorSet.start()
        }
    }

    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

}
