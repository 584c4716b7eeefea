/*
 * Context wrapper that, on Android 10 and later, registers a high-importance channel for progress
 * notifications with sound and vibration off and private lock-screen visibility. It also lets a
 * service enter the foreground with a given notification. Registration happens in the constructor,
 * so constructing the helper makes the channel available.
 */
package com.meizu.flyme.toolbox.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

import com.ruiwei.rv.toolbox.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Fetched from the system on first use and reused afterwards.
     */
    private NotificationManager notificationManager;

    @TargetApi(Build.VERSION_CODES.P)
    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationChannel channel = new NotificationChannel("toolbox_progress_channel",
                    getString(R.string.notify_channel_processing_progress), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.enableVibration(false);
            // Registering a channel id that already exists does not add a second channel; it only
            // updates the existing one, so building the helper more than once leaves a single
            // channel.
            getNotificationManager().createNotificationChannel(channel);
            Log.i("NotificationHelp", "NotificationHelper init NotificationChannel.");
        }
    }

    public void startForeground(Service toolboxService, int id, Notification notification) {
        toolboxService.startForeground(id, notification);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
