/*
 * Queries system state: running process names, whether the lock screen restricts input, and a
 * global night-mode setting. getTopProcessName and getRunningProcessName build on
 * getRunningAppProcesses and isListEmpty, turning a null context, a null list or a missing entry
 * into an empty string.
 */
package com.meizu.flyme.toolbox.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

public final class SystemUtils {

    /**
     * Returns "" for a null context, a null or empty list, or an index past the end. The index
     * counts in the order getRunningAppProcesses returns.
     */
    public static String getRunningProcessName(Context context, int index) {
        if (context == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = getRunningAppProcesses(context);
        // For example, a list of three processes with index 3 fails the size check and returns an
        // empty string.
        if (!isListEmpty(runningAppProcesses) && runningAppProcesses.size() > index) {
            return runningAppProcesses.get(index).processName;
        }
        return "";
    }

    public static String getTopProcessName(Context context) {
        return getRunningProcessName(context, 0);
    }

    public static boolean isKeyguardSecureLocked(Context context) {
        if (context == null) {
            // A null context reads as not locked.
            return false;
        }
        return ((KeyguardManager)context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
    }

    public static boolean isNightModeEnabled(Context context) {
        // Night mode counts as on only when the global value is exactly 1; a missing setting reads
        // as 0.
        return Settings.Global.getInt(context.getContentResolver(), "flymelab_flyme_night_mode", 0) == 1;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        if (context == null) {
            // Callers receive null for a null context, and the system call itself may also return
            // null, so results go through isListEmpty.
            return null;
        }
        return ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
    }

    private static boolean isListEmpty(List<? extends Object> list) {
        return list == null || list.isEmpty();
    }

}
