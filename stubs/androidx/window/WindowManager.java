// Stand-in for androidx.window's early WindowManager(Context) API, which the released
// androidx.window no longer has: hands on to androidx.window.layout.WindowMetricsCalculator.
package androidx.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

public final class WindowManager {
    private final Activity mActivity;

    /** The context must be an activity or wrap one. */
    public WindowManager(Context context) {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) {
            throw new IllegalArgumentException("WindowManager needs an Activity context: " + context);
        }
        mActivity = (Activity) base;
    }

    public WindowMetrics getCurrentWindowMetrics() {
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(mActivity);
    }
}
