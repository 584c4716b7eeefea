// Stand-in for the device maker's com.meizu.common.renderer.effect EffectRenderer: the set-up of
// its effect (blur) rendering. Here it only records that effects may be drawn.
package com.meizu.common.renderer.effect;

import android.content.Context;

public class EffectRenderer {
    private static volatile boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = context != null;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
