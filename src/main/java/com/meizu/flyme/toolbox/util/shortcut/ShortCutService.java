/*
 * Applies a batch of shortcut adds and deletes inside a foreground service on Q and later.
 * onStartCommand posts a notification and enters foreground state. It then hands the two
 * parcelable lists from the start intent to a worker thread, which applies them through a fresh
 * ShortcutProvider and stops the service. The list extra keys must match those written by
 * ShortcutProvider.operateShortcutList.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.meizu.flyme.toolbox.util.NotificationHelper;
import com.ruiwei.rv.toolbox.R;

import java.util.ArrayList;

public class ShortCutService extends Service {

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Also removes the notification, not only the foreground state.
    stopForeground(true);
    Log.i("ShortcutOperateForQ", "ShortCutService onDestroy");
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @TargetApi(Build.VERSION_CODES.Q) @Override public int onStartCommand(@Nullable final Intent intent, int flags, int startId) {

    // A null intent carries no lists, so no notification is posted and no work starts.
    if(intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }

    final Context context = getApplicationContext();
    Notification.Builder builder = new Notification.Builder(context,
        "toolbox_progress_channel")
        .setContentTitle(getString(R.string.create_shortcut_notify))
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.ic_stat_bar_shortcut);
    // Must happen soon after startForegroundService, or the system stops the app for not entering
    // foreground.
    new NotificationHelper(this).startForeground(this,
        50123,
        builder.build());

    Log.i("ShortcutOperateForQ", "ShortCutService onStartCommand and startForeground");

    // Work runs off the main thread because each item sleeps 100 ms; for example 3 adds and 2
    // deletes take at least 500 ms.
    new Thread() {
      @Override public void run() {
        super.run();
        ShortcutProvider provider = new ShortcutProvider(context);
        try {
          ArrayList<ShortcutItem> addList = intent.getParcelableArrayListExtra("add_shortcut_list");
          ArrayList<ShortcutItem> deleteList = intent.getParcelableArrayListExtra("delete_shortcut_list");
          for(ShortcutItem shortcutItem : addList) {
            provider.addShortcut(shortcutItem);
            Thread.sleep(100);
          }
          for(ShortcutItem shortcutItem : deleteList) {
            provider.deleteShortcut(shortcutItem);
            Thread.sleep(100);
          }
        } catch(Exception e) {
          e.printStackTrace();
        } finally {
          // Runs after success or failure, so the service and its notification always go away.
          stopSelf();
        }
      }
    }.start();

    return super.onStartCommand(intent, flags, startId);
  }
}
