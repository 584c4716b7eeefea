/*
 * Builds the navigation action that carries a file path to a viewer destination.
 * actionToJpegViewer wraps the path in an ActionCameraXToJpegViewer. Its getArguments copies the
 * path into a new Bundle under "file_path", the same key ImageViewerXFragmentArgs.fromBundle
 * requires. The action id comes from R.id.action_camera_x_to_jpeg_viewer and counts in equals and
 * hashCode together with the path.
 */
package com.meizu.flyme.toolbox.fragment.mirror;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.ruiwei.rv.toolbox.R;

import java.util.HashMap;

public class ImageViewerXFragmentDirections {
  @NonNull
  public static ActionCameraXToJpegViewer actionToJpegViewer(@NonNull String filePath) {
    return new ActionCameraXToJpegViewer(filePath);
  }

  public static class ActionCameraXToJpegViewer implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCameraXToJpegViewer(@NonNull String filePath) {
      // @NonNull is only an annotation, so a null path is rejected here at run time with
      // IllegalArgumentException.
      if (filePath == null) {
        throw new IllegalArgumentException("Argument \"file_path\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("file_path", filePath);
    }

    @NonNull
    public String getFilePath() {
      return (String) arguments.get("file_path");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionCameraXToJpegViewer that = (ActionCameraXToJpegViewer) object;
      if (arguments.containsKey("file_path") != that.arguments.containsKey("file_path")) {
        return false;
      }
      if (getFilePath() != null ? !getFilePath().equals(that.getFilePath()) : that.getFilePath() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getFilePath() != null ? getFilePath().hashCode() : 0);
      // The hash is 31 * (31 + path hash) + action id, so two actions with equal paths and the
      // same id hash alike.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_camera_x_to_jpeg_viewer;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      // Each call builds a fresh Bundle, so a caller can change the returned one without affecting
      // this action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("file_path")) {
        String filePath = (String) arguments.get("file_path");
        __result.putString("file_path", filePath);
      }
      return __result;
    }

    @Override
    public String toString() {
      return "ActionCameraXToJpegViewer(actionId=" + getActionId() + "){"
          + "filePath=" + getFilePath()
          + "}";
    }
  }
}
