/*
 * Receives the callback broadcast sent after a pin request from PinnedShortcutOperation succeeds,
 * and only logs the intent.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortcutReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("ShortcutOperateForQ", "ShortcutReceiver intent : " + intent);
  }
}
