/*
 * Three shared cubic curves, each built once when the class loads from PathInterpolatorCompat's
 * two control points. The private constructor keeps the class from being built.
 */
package com.meizu.flyme.toolbox.util;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Shared curves for the toolbar and panel animations: one that speeds up for sliding out of sight,
 * one that starts fast and settles for panel slides in both directions, and a gentle ease for
 * fades.
 */
public final class AnimInterpolators {

    /**
     * Starts slowly and leaves at full speed, for a bar sliding out of sight.
     */
    public static final Interpolator TRANSLATION_HIDE = PathInterpolatorCompat.create(0.33f, 0.0f, 1.0f, 1.0f);

    /**
     * Starts fast and settles, for panels sliding either way.
     */
    public static final Interpolator TRANSLATE_INTERPOLATOR = PathInterpolatorCompat.create(0.1f, 0.4f, 0.2f, 1.0f);

    /**
     * Eases in and out, for alpha changes.
     */
    public static final Interpolator ALPHA = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Private, so only the static curves are used.
     */
    private AnimInterpolators() {
    }
}
