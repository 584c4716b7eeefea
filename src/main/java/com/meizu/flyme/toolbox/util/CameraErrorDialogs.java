/*
 * Builds the camera screens' dialogs on the Flyme support AlertDialog classes. The two error
 * helpers check that the activity is still alive before building anything, because a dialog cannot
 * be shown on a finishing activity. create takes a WeakReference, so holding the reference does
 * not keep the activity alive. createConfirmDialog leaves showing to the caller and passes the
 * action button's click on to an ordinary View.OnClickListener.
 */
package com.meizu.flyme.toolbox.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.ruiwei.rv.toolbox.R;

import java.lang.ref.WeakReference;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.ShowAtBottomAlertDialog;

/**
 * Dialogs of the camera screens: the camera being unavailable, a plain error message, and the
 * confirmation shown at the bottom before a picture is deleted.
 */
public class CameraErrorDialogs {

    /**
     * Shows the "camera in use" dialog and returns it, so the caller can show it again later.
     * Returns null, showing nothing, when the activity is gone or finishing.
     */
    public static AlertDialog create(WeakReference<Activity> activityRef) {
        // A null reference and a cleared one are treated alike, so callers may pass either.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The OK button has no listener, so tapping it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_in_use_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows the message with an OK button that closes it.
     */
    public static void showErrorDialog(int messageRes, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog at the bottom of the screen with the action button, labelled confirmText, and a
     * cancel button. The action button runs the listener with the button as the view; either
     * button closes the dialog. It is returned unshown.
     */
    public static ShowAtBottomAlertDialog createConfirmDialog(Activity activity, String confirmText,
                                                               final View.OnClickListener listener) {
        final ShowAtBottomAlertDialog dialog = new ShowAtBottomAlertDialog(activity);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    // getButton(which) gives the listener the positive button itself, so a
                    // listener shared with ordinary views receives a real View.
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
        // The cast fixes which setButton overload the null listener goes to; with no listener the
        // cancel button only closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
