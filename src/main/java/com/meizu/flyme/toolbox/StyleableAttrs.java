/*
 * Collects the generated declare-styleable index arrays into public constants for the custom
 * views. The class holds no state, and its private constructor keeps it from being built.
 */
package com.meizu.flyme.toolbox;

import com.ruiwei.rv.toolbox.R;

/**
 * Attribute arrays that the custom views read by index. Each one is the declare-styleable of the
 * same name, whose attributes are declared in the order the view reads them.
 */
public final class StyleableAttrs {
    public static final int[] RulerView = R.styleable.RulerView;
    public static final int[] AngleRulerView = R.styleable.AngleRulerView;
    public static final int[] IconButton = R.styleable.IconButton;
    public static final int[] ToggleImageButton = R.styleable.ToggleImageButton;
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    public static final int[] levelScroll = R.styleable.levelScroll;

    /**
     * Private, so only the static arrays are ever used.
     */
    private StyleableAttrs() {
    }
}
