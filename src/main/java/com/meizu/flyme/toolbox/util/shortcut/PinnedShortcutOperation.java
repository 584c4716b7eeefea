/*
 * Handles shortcuts on Android Q and later. Adding goes through the platform ShortcutManager pin
 * request. Deleting still sends the vendor uninstall broadcast, addressed to a fixed launcher
 * package. Both hasShortcut and the delete path read this app's pinned shortcuts and match on the
 * item's id. The pin request's success callback is delivered to ShortcutReceiver.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.Q)
public class PinnedShortcutOperation implements ShortcutOperation{
  @Override public void deleteShortcut(Context context, ShortcutItem shortcutItem) {
    Log.i("ShortcutOperateForQ", "deleteShortcut shortcut: " + shortcutItem);
    Intent intent = shortcutItem.createIntent(context);
    // Prefers the label stored with the pinned shortcut; an empty result means no pinned shortcut
    // has this id, and the item's title is used instead.
    String label = getPinnedLabel(context, shortcutItem.id);
    String shortcutName = TextUtils.equals(label, "") ? shortcutItem.title : label;
    Intent localIntent = new Intent("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT");
    localIntent.setPackage("com.ruiwei.rv.launcher");
    localIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
    localIntent.putExtra("shortcut_id", shortcutItem.id);
    localIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    try {
      context.sendBroadcast(localIntent);
    } catch (Exception e) {
      Log.e("ShortcutOperateForQ", "remove short cut exception: " + e);
    }

  }

  @Override public void addShortcut(Context context, ShortcutItem shortcutItem) {
    Log.i("ShortcutOperateForQ", "addShortcut shortcut: " + shortcutItem);
    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
    try {
      Intent intent = shortcutItem.createIntent(context);
      // The extra goes on the launch intent itself, so it is stored inside the ShortcutInfo rather
      // than sent as a broadcast.
      intent.putExtra("duplicate", false);
      // The item id becomes the ShortcutInfo id, which hasShortcut and getPinnedLabel later
      // compare against.
      ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcutItem.id).setShortLabel(shortcutItem.title)
          .setIcon(Icon.createWithResource(context, shortcutItem.iconRes))
          .setIntent(intent)
          .build();
      // Request code 0 with FLAG_UPDATE_CURRENT makes every request share one PendingIntent, and
      // the system fires it at ShortcutReceiver once the pin succeeds.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
          0,
          new Intent(context, ShortcutReceiver.class),
          PendingIntent.FLAG_UPDATE_CURRENT);
      // Returns without waiting; the user may still decline in the launcher's confirmation.
      shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.getIntentSender());
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("ShortcutOperateForQ", "add short cut exception: " + e);
    }

  }

  /**
   * getPinnedShortcuts lists only this app's pinned shortcuts, so an id match means the item is
   * currently pinned.
   */
  @Override public boolean hasShortcut(Context context, ShortcutItem shortcutItem) {
    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
    List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
    for(ShortcutInfo shortcutInfo : shortcutInfoList) {
      if(shortcutInfo.getId().equals(shortcutItem.id)) {
        return true;
      }
    }
    return false;
  }

  private String getPinnedLabel(Context context, String pinnedId) {
    // Keeps ShortcutManager calls off older releases, even though the class is annotated for Q.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
      List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
      for(ShortcutInfo shortcutInfo : shortcutInfoList) {
        if(shortcutInfo.getId().equals(pinnedId)) {
          return shortcutInfo.getShortLabel().toString();
        }
      }
    }

    return "";
  }
}
