package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * All values share one preferences file; mode 0 is MODE_PRIVATE.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("com.meizu.flyme.tools", 0);
    }

    public static void putInt(final Context context, final String s, final int n) {
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putInt(s, n);
        // apply writes to disk asynchronously and returns before the commit.
        edit.apply();
    }

    public static int getInt(final Context context, final String s, final int n) {
        return getPreferences(context).getInt(s, n);
    }
}
