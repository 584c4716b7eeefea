/*
 * Supplies an argument-free navigation action, a new ActionOnlyNavDirections on each call, whose
 * only content is the id R.id.action_permissions_to_camera_x.
 */
package com.meizu.flyme.toolbox.fragment.mirror;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ruiwei.rv.toolbox.R;

public class PermissionsFragmentDirections {
  @NonNull
  public static NavDirections actionPermissionsToCameraX() {
    return new ActionOnlyNavDirections(R.id.action_permissions_to_camera_x);
  }
}
