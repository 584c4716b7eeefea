/*
 * A SeekBar with range 0 to 255 and a starting position of 153, both set in the three-argument
 * constructor that the other constructors chain to.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.SeekBar;

public class BrightnessSeekBar
        extends SeekBar {

    public BrightnessSeekBar(Context context) {
        this(context, null);
    }

    private void initDefaults() {
        setMax(255);
        // 配置进度的默认值
        setProgress(153);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }
}
