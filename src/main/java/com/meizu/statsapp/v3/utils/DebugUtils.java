/*
 * Lets the statistics code check on each device whether debug output is on, by asking Android's
 * log level for the UsageStats tag.
 */
package com.meizu.statsapp.v3.utils;

import android.util.Log;

public class DebugUtils {

    private static final String TAG = "UsageStats";

    /**
     * True when debug logging is switched on for the statistics log's tag on this device, e.g.
     * with "adb shell setprop log.tag.UsageStats DEBUG".
     */
    public static boolean isDebugMode() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
