/*
 * Declares the add, delete and check actions that the legacy and pinned strategies implement.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.content.Context;

public interface ShortcutOperation {
  void deleteShortcut(Context context, ShortcutItem shortcutItem);

  void addShortcut(Context context, ShortcutItem shortcutItem);

  boolean hasShortcut(Context context,ShortcutItem shortcutItem);
}
