// Stand-in for the device maker's com.meizu.update.component MzUpdatePlatform and its update
// server. The server's offer is read from system properties this machine sets (e.g. with
// "setprop debug.mzupdate.version 12"): debug.mzupdate.version is the newest versionCode offered,
// debug.mzupdate.version_name its name. It is compared with the installed versionCode.
package com.meizu.update.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.meizu.update.UpdateInfo;

public class MzUpdatePlatform {
    static final String PROPERTY_VERSION = "debug.mzupdate.version";
    static final String PROPERTY_VERSION_NAME = "debug.mzupdate.version_name";

    /** Statuses given to CheckListener.onCheckEnd. */
    private static final int STATUS_OK = 0;
    private static final int STATUS_NO_ANSWER = 1;
    private static final int STATUS_BAD_ANSWER = 2;

    /** Check started by the app itself. */
    public static void checkUpdate(Context context, CheckListener listener) {
        check(context, listener);
    }

    /** Check asked for by the user; the same server is asked. */
    public static void checkUpdateManual(Context context, CheckListener listener) {
        check(context, listener);
    }

    /** Shows the offered version in a plain dialog; nothing when there is no update. */
    public static void displayUpdateInfo(Activity activity, UpdateInfo info) {
        if (activity == null || activity.isFinishing() || info == null || !info.mExistsUpdate) {
            return;
        }
        String name = info.mVersionName != null ? info.mVersionName : String.valueOf(info.mVersionCode);
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + name + " is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The answer is worked out at once and handed to the listener on the main thread. */
    private static void check(Context context, final CheckListener listener) {
        final UpdateInfo info = new UpdateInfo();
        final int status = askServer(context, info);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckEnd(status, status == STATUS_OK ? info : null);
            }
        });
    }

    private static int askServer(Context context, UpdateInfo info) {
        String offered = readProperty(PROPERTY_VERSION);
        if (offered == null || offered.isEmpty()) {
            return STATUS_NO_ANSWER;
        }
        try {
            info.mVersionCode = Long.parseLong(offered.trim());
            String name = readProperty(PROPERTY_VERSION_NAME);
            info.mVersionName = name == null || name.isEmpty() ? null : name;
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            info.mExistsUpdate = info.mVersionCode > installed;
            return STATUS_OK;
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            return STATUS_BAD_ANSWER;
        }
    }

    private static String readProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
