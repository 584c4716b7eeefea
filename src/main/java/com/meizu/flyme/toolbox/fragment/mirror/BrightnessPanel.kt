/*
 * Links a brightness SeekBar inside parentView to the window brightness of the hosting activity,
 * with two icons that step the bar up or down. The constructor applies the bar's starting value at
 * once, then wires the listeners. After that, every brightness change goes through
 * onProgressChanged, whether the bar was dragged or stepped. Usage is reported only when a drag
 * ends.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.view.View
import android.widget.SeekBar
import com.ruiwei.rv.toolbox.R

class BrightnessPanel(parent: View, control: View) : View.OnClickListener {



    private val brightnessSeekBar: SeekBar
    private val parentView: View
    private val controlView: View
    init {
        parentView = parent
        controlView = control
        brightnessSeekBar = parentView.findViewById(R.id.mirror_brightness_sb)
        val progress = brightnessSeekBar.progress
        val max = brightnessSeekBar.max
        // The ratio of progress to max becomes the brightness, e.g. 40 of 100 gives 0.4.
        parentView.activity?.setScreenBrightness(progress / max.toFloat())
        brightnessSeekBar.setOnSeekBarChangeListener(BrightnessSeekListener())
        controlView.setOnClickListener(this)
        parentView.findViewById<View>(R.id.iv_brightness_dark).setOnClickListener(this)
        parentView.findViewById<View>(R.id.iv_brightness_light).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val keyProgressIncrement = brightnessSeekBar.keyProgressIncrement
        when(v?.id) {
            R.id.iv_brightness_dark -> {
                // Steps by the bar's key increment. The setter clamps to the bar's range, and the
                // change reaches onProgressChanged.
                brightnessSeekBar.progress -= keyProgressIncrement
            }
            R.id.iv_brightness_light -> {
                brightnessSeekBar.progress += keyProgressIncrement
            }
            R.id.iv_brightness -> {
                if (parentView.visibility == View.VISIBLE) {
                    parentView.visibility = View.GONE
                } else {
                    parentView.visibility = View.VISIBLE
                }
            }
        }
    }

    private inner class BrightnessSeekListener : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // fromUser is ignored, so changes made by the step icons also set the brightness.
            parentView.activity?.setScreenBrightness(progress / seekBar.max.toFloat())
        }

        override fun onStartTrackingTouch(bar: SeekBar?) {
        }

        override fun onStopTrackingTouch(bar: SeekBar?) {
            parentView.reportUsageStats("click_mirror_brightness_level")
        }
    }
}
