/*
 * Gates the magnifier on camera permission. On each resume it asks PermissionRequester to check or
 * request CAMERA with request code 100, and it navigates to the magnifier when that call returns
 * true. A refusal delivered to onRequestPermissionsResult closes the activity 200 ms later. The
 * requester's dialog is dismissed on pause and rebuilt on configuration change.
 */
package com.meizu.flyme.toolbox.magnifier;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.ruiwei.rv.toolbox.R;

public class PermissionsCheckFragment extends Fragment {
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
    };
    private PermissionRequester permissionHelper;

    private Runnable finishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            // A fragment already gone (back pressed within the delay) has no screen left to close.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private void navigateToMagnifier() {
        final NavController navController = Navigation.findNavController(requireActivity(), R.id.fragment_container);
        final NavDirections directions = MagnifierNavigation.toMagnifierDirections();
        navController.navigate(directions);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (permissionHelper != null) {
            permissionHelper.recreateDialog(requireActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionRequester();
        // Title and message are formatted once here, so the requester is ready before the first
        // onResume.
        permissionHelper.setTitle(getString(R.string.permission_request_title, getString(R.string.permission_camera)));
        permissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.magnifier)));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (permissionHelper != null) {
            permissionHelper.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 100 matches the code passed in onResume.
        if (requestCode == 100) {
            // Close the screen when the camera permission was not granted.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new Handler().postDelayed(finishActivityRunnable, 200);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final PermissionRequester helper = permissionHelper;
        // Running on every resume means a grant is picked up when the system permission dialog
        // closes and this fragment resumes.
        if (helper != null && helper.requestFromFragment(this, requiredPermissions, 100)) {
            navigateToMagnifier();
        }
    }
}
