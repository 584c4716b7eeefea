/*
 * Adds, removes and checks home-screen shortcuts on older launchers, using broadcasts and the
 * launcher's favorites content provider. addShortcut and deleteShortcut build an install or
 * uninstall broadcast carrying the shortcut name, launch intent and (for install) icon. Each aims
 * the broadcast at the resolved home app when one is found. hasShortcut instead queries the
 * favorites table, whose authority depends on an easy-mode system setting and the SDK level. No
 * state is kept; each call recomputes the home package, action and URI.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class LegacyShortcutOperation implements ShortcutOperation{

  /**
   * Easy mode wins over the SDK level; otherwise the first bound the device is under decides. For
   * example SDK 21 is at or above KITKAT but below LOLLIPOP_MR1 (22), so it gets the launcher3
   * authority, and 22 or later gets the vendor launcher authority.
   */
  private static Uri getFavoritesUri(Context ctx){
    final String strUri = "content://" +
        (isEasyMode(ctx)?"com.meizu.flyme.easylauncher.settings" :
            Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "com.android.launcher.settings" :
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "com.android.launcher2.settings" :
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? "com.android.launcher3.settings" :
                        "com.meizu.flyme.launcher.settings") + "/favorites?notify=true";
    return Uri.parse(strUri);
  }

  private static boolean isEasyMode(Context ctx){
    // The setting defaults to 0 when absent, so only an explicit value of 1 counts as easy mode.
    return Settings.System.getInt(ctx.getContentResolver(), "mz_easy_mode", 0)==1;
  }

  private static String getInstallAction() {
    // Oreo and later use the vendor launcher's install action; earlier releases use the classic
    // launcher action.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "com.meizu.flyme.launcher" +
        ".action.INSTALL_SHORTCUT" : "com.android.launcher" +
        ".action.INSTALL_SHORTCUT";
  }

  /**
   * Returns an empty string when nothing resolves or the match is the framework package "android",
   * as happens when the system chooser would be shown instead of one home app.
   */
  private static String getHomePackage(Context context) {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
    if (resolveInfo != null) {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      if (activityInfo != null && !TextUtils.equals(activityInfo.packageName, "android")) {
        return resolveInfo.activityInfo.packageName;
      }
    }
    return "";
  }

  @Override public void deleteShortcut(Context context, ShortcutItem shortcutItem) {
    Intent intent = shortcutItem.createIntent(context);
    // The uninstall action is the vendor one on every SDK level, unlike the install action, which
    // switches at Oreo.
    Intent localIntent = new Intent("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT");
    localIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutItem.title);
    localIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    String homePackage = getHomePackage(context);
    // With no home package the broadcast stays implicit and reaches any receiver of the action.
    if (!TextUtils.isEmpty(homePackage)) {
      localIntent.setPackage(homePackage);
    }
    context.sendBroadcast(localIntent);
  }

  @Override public void addShortcut(Context context, ShortcutItem shortcutItem) {
    Intent intent = shortcutItem.createIntent(context);
    Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, shortcutItem.iconRes);

    Intent addShortcutIntent = new Intent(getInstallAction());
    // 是否允许重复创建
    addShortcutIntent.putExtra("duplicate", false);
    // 快捷名称
    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutItem.title);
    // 快捷方式图标
    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
    // 快捷打开方式
    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

    String homePackage = getHomePackage(context);
    if (!TextUtils.isEmpty(homePackage)) {
      addShortcutIntent.setPackage(homePackage);
    }
    context.sendBroadcast(addShortcutIntent);
  }

  @Override public boolean hasShortcut(Context context, ShortcutItem shortcutItem) {
    boolean isInstallShortcut = false;
    try {
      String title = shortcutItem.title;
      ContentResolver resolver = context.getContentResolver();
      final Uri uri = getFavoritesUri(context);
      // Matches rows with the exact title whose stored intent names this app's component, so a
      // same-named shortcut to another app is not counted.
      Cursor cursor = resolver.query(uri,
          null,
          "title=? AND intent like '%component=com.ruiwei.rv.toolbox%'",
          new String[] { title },
          null);
      // A null cursor, as returned when the provider cannot be found, counts as no shortcut.
      isInstallShortcut = cursor != null && cursor.getCount() > 0;
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    } catch(Exception ignore){
      isInstallShortcut = false;
    }
    return isInstallShortcut;
  }

}
