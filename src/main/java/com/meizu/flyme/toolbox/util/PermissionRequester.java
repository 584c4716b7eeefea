package com.meizu.flyme.toolbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.AlertDialog;

/**
 * Asks for runtime permissions at most once per instance, from an activity or a fragment, and
 * shows an explanation dialog instead when the system says a rationale should be given. The
 * requested flag carries state between calls, so repeated calls to a request method see the
 * earlier outcome and return true once everything is granted. The dialog either opens a permission
 * settings screen or finishes the activity. dismiss and recreateDialog manage the dialog across
 * lifecycle changes, and its title and message come from the setters.
 */
public class PermissionRequester {
    private String title;
    private String message;
    private AlertDialog dialog;
    /**
     * Set once a system request has been made or all permissions were found granted; after that,
     * the request methods no longer prompt and only report whether everything is held.
     */
    private boolean requested = false;
    private boolean rationaleShown = false;

    /**
     * True only if every permission is granted, stopping at the first one that is not; an empty
     * array yields true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String perm : permissions) {
            int status = ContextCompat.checkSelfPermission(context, perm);
            if (status != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void openPermissionSettings(@NonNull final Activity activity) {
        // Builds an intent for a custom action, carrying this app's package name as an extra;
        // startActivity throws ActivityNotFoundException if no activity handles that action.
        Intent intent = new Intent("com.meizu.flyme.permissioncontroller.SHOW_APPSEC")
                .putExtra("style_full_lite", false)
                .putExtra("packageName", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * True as soon as any one permission asks for a rationale.
     */
    private static boolean shouldShowRationale(@NonNull final Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public PermissionRequester setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequester setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Order matters. The granted check comes first, so a grant made in settings is noticed even
     * after a request. The requested check then prevents a second system prompt, and only a first
     * attempt reaches the choice between dialog and request. When a rationale is due, the dialog
     * is shown and requested stays false. Returns true only when all permissions are already
     * granted; the result of a request arrives through the activity's permission callback.
     */
    public boolean requestFromActivity(final Activity activity, String[] permissions, int req) {
        if (hasPermissions(activity, permissions)) {
            requested = true;
            return true;
        }
        if (requested) {
            return false;
        }
        if (rationaleShown) {
            requested = true;
            rationaleShown = false;
            return hasPermissions(activity, permissions);
        }
        if (shouldShowRationale(activity, permissions)) {
            showRationaleDialog(activity);
        } else {
            requested = true;
            activity.requestPermissions(permissions, req);
        }
        return false;
    }

    /**
     * Same flow as requestFromActivity, but the system request goes through the fragment, so the
     * result reaches the fragment's callback. Nothing is done, and false is returned, when the
     * fragment is not attached to an activity.
     */
    public boolean requestFromFragment(@NonNull Fragment fragment, String[] permissions, int req) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        if (hasPermissions(activity, permissions)) {
            requested = true;
            return true;
        }
        if (requested) {
            return false;
        }
        if (rationaleShown) {
            requested = true;
            rationaleShown = false;
            return hasPermissions(activity, permissions);
        }
        if (shouldShowRationale(activity, permissions)) {
            showRationaleDialog(activity);
        } else {
            requested = true;
            fragment.requestPermissions(permissions, req);
        }
        return false;
    }

    private void showRationaleDialog(final Activity activity) {
        AlertDialog.Builder builder;
        // In night mode a dark alert theme is applied explicitly; otherwise the builder uses the
        // activity's default dialog theme.
        if (SystemUtils.isNightModeEnabled(activity.getApplicationContext())) {
            builder = new AlertDialog.Builder(activity, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Dark);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        // The shown dialog is kept so that dismiss and recreateDialog can reach it. Cancelling the
        // dialog finishes the activity, just like the negative button.
        dialog = builder.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Acts only while the dialog is showing: it is dismissed and built again against the given
     * activity, for instance a new activity instance, reusing the stored title and message.
     */
    public void recreateDialog(final Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;

            showRationaleDialog(activity);
        }
    }
}
