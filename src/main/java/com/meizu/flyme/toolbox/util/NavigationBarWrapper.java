/*
 * Helpers for system bar appearance: reading the status bar height from a hidden framework
 * dimension, and setting the navigation bar color together with light or dark icons.
 * applyNavigationBarColor picks dark icons only for near-white colors. From Android 10 on it sets
 * the window directly; older releases go through NavigationBarUtils from the support library.
 */
package com.meizu.flyme.toolbox.util;

import static android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import androidx.annotation.ColorInt;

import java.lang.reflect.Field;

import flyme.support.v7.util.NavigationBarUtils;

public class NavigationBarWrapper {
    /**
     * -1 means not yet read. A successful read is kept for the life of the process, while a
     * failure is not stored, so the next call tries again.
     */
    private static int statusBarHeight = -1;

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != -1) {
            return statusBarHeight;
        }

        try {
            // The resource id is held in a static field of the internal R$dimen class; field.get
            // reads it, and the value is parsed from its string form into an int id.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimens).toString());
            Resources resources = context.getResources();
            statusBarHeight = resources.getDimensionPixelSize(resId);
            return statusBarHeight;
        } catch (Exception e) {
            Log.e("NavigationBarWrapper", "get status bar height fail", e);
            // Fixed pixel value returned whenever the reflection or the resource lookup fails.
            return 66;
        }
    }

    public static void applyNavigationBarColor(Activity activity, @ColorInt int color) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window != null) {
            boolean darkIcon = isNearWhite(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setWindowNavigationBar(window, color, darkIcon);
            } else {
                NavigationBarUtils.setNavigationBarColor(window, color);
                NavigationBarUtils.setDarkIconColor(window, darkIcon, true);
            }
        }
    }

    /**
     * All four channels must be above 200: 0xFFF0F0F0 qualifies, while white at alpha 0x80 does
     * not, because its alpha is 128.
     */
    private static boolean isNearWhite(@ColorInt int color) {
        return Color.alpha(color) > 200 &&
                Color.red(color) > 200 &&
                Color.green(color) > 200 &&
                Color.blue(color) > 200;
    }

    public static void setWindowNavigationBar(Window window, @ColorInt int color, boolean darkIcon) {
        window.setNavigationBarColor(color);
        int vis = window.getDecorView().getSystemUiVisibility();
        if (darkIcon) {
            vis |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            // Clears only the light-navigation-bar bit and leaves every other visibility flag as
            // it was.
            vis &= ~SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(vis);
    }
}
