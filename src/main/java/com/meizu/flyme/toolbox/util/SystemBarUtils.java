/*
 * Reads and changes the state of the status and navigation bars. hasNavigationBar reads a system
 * property once and caches it under the class lock. isNavigationBarVisible trusts that answer when
 * true and otherwise measures the display, and getNavigationBarHeight builds on it. The remaining
 * methods only edit window and decor view flags.
 */
package com.meizu.flyme.toolbox.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarUtils {
    private static Boolean hasVirtualKeys;

    static {
        try {
            Reflector.forName("android.view.Window").findSimilarMethod("setNavigationBarIconColor", boolean.class);
        } catch (Exception e) {
            Log.i("SystemBarUtils", e.getMessage());
        }
        hasVirtualKeys = null;
    }

    /**
     * 判断是否有虚拟按键
     *
     * @return
     */
    public static synchronized boolean hasNavigationBar() {
        boolean ret = false;
        if (hasVirtualKeys == null) {
            // Only "0" means virtual keys; an empty or any other value caches false.
            String mainKeys = DeviceUtils.getSystemProperty("qemu.hw.mainkeys", "");
            ret = TextUtils.equals("0", mainKeys);
            hasVirtualKeys = ret;
        } else {
            ret = hasVirtualKeys;
        }
        return ret;
    }


    public static boolean isNavigationBarVisible(Activity activity) {
        // Returns true without measuring when the property reports a navigation bar or when
        // activity is null.
        if (!hasNavigationBar() && activity != null) {
            WindowManager windowManager = activity.getWindowManager();
            return isNavigationBarShown(windowManager);
        } else {
            return true;
        }
    }

    public static boolean isScreenRatio9To16(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        int realHeight = outMetrics.heightPixels;
        int realWidth = outMetrics.widthPixels;
        float ratio = (float) realWidth / (float) realHeight;
        // Exact float comparison with 9/16: a 1080 by 1920 portrait screen gives exactly 0.5625,
        // while landscape 1920 by 1080 gives about 1.78 and fails.
        if (ratio == 0.5625f) {
            return true;
        }
        return false;
    }

    public static synchronized boolean isNavigationBarShown(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        int realHeight = outMetrics.heightPixels;
        int realWidth = outMetrics.widthPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        // Real metrics cover the whole screen and getMetrics the app area, so any gap means bars
        // take space; real height 2340 against 2214 leaves 126 pixels and returns true.
        return realWidth - displayWidth > 0 ||
                realHeight - displayHeight > 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int height = 0;
        if (isNavigationBarVisible(activity)) {
            Resources resources = activity.getResources();
            // Reads the framework dimension by name; activity must be non-null here.
            height = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return height;
    }

    public static void setTransparentNavBar(Window window, int backgroundColor) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Translucent flags must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on for
        // setNavigationBarColor to take effect, while the layout flags let content extend beneath
        // the bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(backgroundColor);
    }

    /**
     * 设置沉浸式模式
     */
    public static void setImmersiveMode(Window window, boolean isImmersive) {
        View decorView = window.getDecorView();

        int uiFlags = decorView.getSystemUiVisibility();

        // Starts from the current flags so bits this method does not touch are kept.
        int newUiOptions = uiFlags;

        // Passing false adds the flags that hide both bars with sticky immersive behaviour;
        // passing true clears only the two hide flags, so the sticky flag and 0x80 stay set.
        if (!isImmersive) {
            newUiOptions |=
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            newUiOptions |=
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions |=
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            newUiOptions |=
                    0x80;

            decorView.clearFocus();

            Log.d("SystemBarutils", "setSystemUiVisibility: Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // From Android P, short-edges mode lets the window lay out into a display cutout.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        } else {
            newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        decorView.setSystemUiVisibility(newUiOptions);
    }

}
