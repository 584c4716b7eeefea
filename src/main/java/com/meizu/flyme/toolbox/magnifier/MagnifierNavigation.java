/*
 * Supplies the action-only direction that PermissionsCheckFragment follows to open the magnifier
 * screen.
 */
package com.meizu.flyme.toolbox.magnifier;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ruiwei.rv.toolbox.R;

public class MagnifierNavigation {
    @NonNull
    public static NavDirections toMagnifierDirections() {
        return new ActionOnlyNavDirections(R.id.action_permissions_to_magnifier);
    }
}
