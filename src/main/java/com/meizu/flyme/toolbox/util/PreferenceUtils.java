/*
 * Reads and writes integer settings in one private SharedPreferences file. putInt uses apply, so
 * the value is visible in memory at once and written to disk in the background; getInt returns the
 * given default when the key is missing.
 */
package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * All values share one preferences file.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("com.meizu.flyme.tools", Context.MODE_PRIVATE);
    }

    public static void putInt(final Context context, final String key, final int value) {
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(final Context context, final String key, final int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }
}
