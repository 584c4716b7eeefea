// Stand-in for the device maker's com.meizu.common.app HighContrastColorTable: the process-wide
// set of colours that high-contrast mode treats specially.
package com.meizu.common.app;

import java.util.LinkedHashSet;
import java.util.Set;

public class HighContrastColorTable {
    private static final HighContrastColorTable sInstance = new HighContrastColorTable();

    private final Set<Integer> mColors = new LinkedHashSet<>();

    public static HighContrastColorTable getInstance() {
        return sInstance;
    }

    public synchronized void add(int color) {
        mColors.add(color);
    }

    public synchronized boolean contains(int color) {
        return mColors.contains(color);
    }
}
