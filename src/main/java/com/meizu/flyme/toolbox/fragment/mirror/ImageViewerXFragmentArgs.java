/*
 * Holds the single required string argument "file_path" for a navigation destination. fromBundle
 * reads it out of a Bundle and getFilePath exposes it. Values live in a raw HashMap keyed by the
 * argument name, and equals, hashCode and toString all read them back from there.
 */
package com.meizu.flyme.toolbox.fragment.mirror;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ImageViewerXFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ImageViewerXFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ImageViewerXFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ImageViewerXFragmentArgs __result = new ImageViewerXFragmentArgs();
    // Setting the class loader before any read lets the Bundle unparcel its contents with this
    // app's classes.
    bundle.setClassLoader(ImageViewerXFragmentArgs.class.getClassLoader());
    // A missing key and a key mapped to null both throw IllegalArgumentException, so a returned
    // object always holds a non-null path.
    if (bundle.containsKey("file_path")) {
      String filePath;
      filePath = bundle.getString("file_path");
      if (filePath == null) {
        throw new IllegalArgumentException("Argument \"file_path\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("file_path", filePath);
    } else {
      throw new IllegalArgumentException("Required argument \"file_path\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getFilePath() {
    return (String) arguments.get("file_path");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ImageViewerXFragmentArgs that = (ImageViewerXFragmentArgs) object;
    if (arguments.containsKey("file_path") != that.arguments.containsKey("file_path")) {
      return false;
    }
    if (getFilePath() != null ? !getFilePath().equals(that.getFilePath()) : that.getFilePath() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With one argument the hash is 31 plus the path's hash, or just 31 for a null path.
    result = 31 * result + (getFilePath() != null ? getFilePath().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ImageViewerXFragmentArgs{"
        + "filePath=" + getFilePath()
        + "}";
  }
}
