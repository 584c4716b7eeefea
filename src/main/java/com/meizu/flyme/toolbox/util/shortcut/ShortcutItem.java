/*
 * Value object for one launcher shortcut: icon resource, title, target activity class and id. It
 * is flattened and rebuilt through Parcel, so writeToParcel and the Parcel constructor must handle
 * the fields in the same order. createIntent turns the item into the intent that opens its screen.
 */
package com.meizu.flyme.toolbox.util.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home-screen shortcut to one of this app's screens. It travels to ShortCutService in a
 * Parcelable list, so every field is written to the parcel.
 */
public class ShortcutItem implements Parcelable {

  public final int iconRes;
  public final String title;
  /**
   * Full name of the activity the shortcut starts.
   */
  public final String className;
  /**
   * The ShortcutInfo id, one of the flags that ShortcutProvider.createShortcutItem takes.
   */
  public final String id;

  public ShortcutItem(int iconRes, String title, String className, String id) {
    this.iconRes = iconRes;
    this.title = title;
    this.className = className;
    this.id = id;
  }

  /**
   * Reads in exactly the order writeToParcel writes: the int, then title, className and id as
   * strings. Any mismatch would shift every later field.
   */
  protected ShortcutItem(Parcel in) {
    iconRes = in.readInt();
    title = in.readString();
    className = in.readString();
    id = in.readString();
  }

  /**
   * Starts the screen by component in this app's package. ShortcutInfo requires an action, and a
   * launcher starts the intent outside any task of this app.
   */
  public Intent createIntent(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // Only the context's own package is used, so className must name an activity of that package.
    intent.setComponent(new ComponentName(context.getPackageName(), className));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(iconRes);
    dest.writeString(title);
    dest.writeString(className);
    dest.writeString(id);
  }

  @Override public int describeContents() {
    // Nothing special such as a file descriptor is written, so there are no content flags.
    return 0;
  }

  /**
   * The Parcelable machinery looks up this static field by name to rebuild items, and arrays of
   * items through newArray.
   */
  public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
    @Override public ShortcutItem createFromParcel(Parcel in) {
      return new ShortcutItem(in);
    }

    @Override public ShortcutItem[] newArray(int size) {
      return new ShortcutItem[size];
    }
  };

  @Override public String toString() {
    return "ShortcutItem{id=" + id + ", title=" + title + ", className=" + className + "}";
  }
}
