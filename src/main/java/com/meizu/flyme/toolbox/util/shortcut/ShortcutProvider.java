/*
 * Front end for managing home-screen shortcuts to this app's tool screens. The constructor picks
 * one strategy by SDK level: pinned shortcuts on Q and later, broadcasts and launcher queries
 * before that. Single add, delete and check calls go straight to that strategy. On Q and later,
 * batch changes go to ShortCutService with both lists in its start intent; earlier releases apply
 * them inline on the caller's thread, adds first. createShortcutItem maps a short flag string to
 * one tool's icon, localized title and activity class name.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meizu.flyme.toolbox.activity.CoinVideoActivity;
import com.meizu.flyme.toolbox.activity.CompassActivity;
import com.meizu.flyme.toolbox.activity.DecibelActivity;
import com.meizu.flyme.toolbox.activity.FlashLightActivity;
import com.meizu.flyme.toolbox.activity.LevelActivity;
import com.meizu.flyme.toolbox.activity.MagnifierActivity;
import com.meizu.flyme.toolbox.activity.MirrorNewActivity;
import com.meizu.flyme.toolbox.activity.RulerActivity;
import com.meizu.flyme.toolbox.heart.HeartActivity;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.ruiwei.rv.toolbox.R;

import java.util.ArrayList;

/**
 * 描述: 快捷方式
 */

public class ShortcutProvider {

  /**
   * Set once in the constructor and fixed for this instance's life.
   */
  private ShortcutOperation operator;
  private Context context;

  public ShortcutProvider(Context context) {
    // Holding the application context means a long-lived provider does not keep a calling activity
    // alive.
    this.context = context.getApplicationContext();
    operator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new PinnedShortcutOperation() :
        new LegacyShortcutOperation();
  }

  @TargetApi(Build.VERSION_CODES.Q) public void operateShortcutList(ArrayList<ShortcutItem> addShortcutList,
      ArrayList<ShortcutItem> deleteShortcutList) {
    Log.i("ShortcutProvider",
        "operateShortcutList addShortcutList " + addShortcutList + " deleteShortcutList : " + deleteShortcutList);
    // The start intent carries both lists under the keys ShortCutService reads.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Intent shortcutIntent = new Intent(context, ShortCutService.class);
      shortcutIntent.putParcelableArrayListExtra("add_shortcut_list", addShortcutList);
      shortcutIntent.putParcelableArrayListExtra("delete_shortcut_list", deleteShortcutList);
      context.startForegroundService(shortcutIntent);
    } else {
      // One exception abandons every item after it, including all deletes if it happens during the
      // adds.
      try {
        for(ShortcutItem shortcutItem : addShortcutList) {
          addShortcut(shortcutItem);
        }
        for(ShortcutItem shortcutItem : deleteShortcutList) {
          deleteShortcut(shortcutItem);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void deleteShortcut(ShortcutItem shortcutItem) {
    operator.deleteShortcut(context, shortcutItem);
  }

  public boolean hasShortcut(ShortcutItem shortcutItem) {
    return operator.hasShortcut(context, shortcutItem);
  }

  /**
   * 创建桌面快捷方式
   */
  public void addShortcut(ShortcutItem shortcutItem) {
    operator.addShortcut(context, shortcutItem);
  }

  /**
   * 根据快捷名字获取对应的快捷item
   */
  public ShortcutItem createShortcutItem(String flag) {

    String name = null;
    int iconRes = -1;
    // International builds use a separate title string for each tool.
    boolean isInternational = DeviceUtils.isProductInternational();
    int nameRes = -1;

    // The flag itself is also passed as the last ShortcutItem constructor argument.
    switch(flag) {
      case "mirror":
        nameRes = isInternational ? R.string.mirror_shortcut_international_product : R.string.mirror_shortcut;
        iconRes = R.drawable.mirror_shortcut;
        name = MirrorNewActivity.class.getName();
        break;
      case "torch":
        nameRes = isInternational ? R.string.torch_shortcut_international_product : R.string.torch_shortcut;
        iconRes = R.drawable.torch_shortcut;
        name = FlashLightActivity.class.getName();
        break;
      case "magnifier":
        nameRes = isInternational ? R.string.magnifier_shortcut_international_product : R.string.magnifier_shortcut;
        iconRes = R.drawable.magnifier_shortcut;
        name = MagnifierActivity.class.getName();
        break;
      case "decibel":
        nameRes = isInternational ? R.string.decibel_shortcut_international_product : R.string.decibel_shortcut;
        iconRes = R.drawable.decibel_shortcut;
        name = DecibelActivity.class.getName();
        break;
      case "heart":
        nameRes = isInternational ? R.string.heart_shortcut_international_product : R.string.heart_shortcut;
        iconRes = R.drawable.heart_shortcut;
        name = HeartActivity.class.getName();
        break;
      case "level":
        nameRes = isInternational ? R.string.level_shortcut_international_product : R.string.level_shortcut;
        iconRes = R.drawable.lever_shortcut;
        name = LevelActivity.class.getName();
        break;
      case "random":
        nameRes = isInternational ? R.string.random_shortcut_international_product : R.string.random_shortcut;
        iconRes = R.drawable.random_shortcut;
        name = CoinVideoActivity.class.getName();
        break;
      case "ruler":
        nameRes = isInternational ? R.string.ruler_shortcut_international_product : R.string.ruler_shortcut;
        iconRes = R.drawable.ruler_shortcut;
        name = RulerActivity.class.getName();
        break;
      case "compass":
        nameRes = isInternational ? R.string.compass_shortcut_international_product : R.string.compass_shortcut;
        iconRes = R.drawable.compass_shortcut;
        name = CompassActivity.class.getName();
        break;
    }

    // The title is resolved now in the current locale, so the item keeps that text even if the
    // language changes later.
    return new ShortcutItem(iconRes, context.getString(nameRes), name, flag);
  }

}
