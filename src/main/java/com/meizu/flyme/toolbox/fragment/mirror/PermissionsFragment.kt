/*
 * Holds back the mirror screen until the camera permission is settled. Each onResume asks
 * PermissionRequester to request permissions and navigates to the camera screen when that call
 * returns true. A non-granted result for code 10 finishes the activity after 200 ms. The helper is
 * built in onCreate, dismissed in onPause and rebuilt on configuration change.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.meizu.flyme.toolbox.util.PermissionRequester
import com.ruiwei.rv.toolbox.R

class PermissionsFragment : Fragment() {

    private var permissionHelper: PermissionRequester? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        permissionHelper?.recreateDialog(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionHelper = PermissionRequester().apply {
            setTitle(getString(R.string.permission_request_title,getString(R.string.permission_camera)))
            setMessage(getString(R.string.permission_message,getString(R.string.mirror)))
        }
    }

    override fun onPause() {
        super.onPause()
        permissionHelper?.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (PERMISSION_REQUEST_CODE != requestCode) {
            return
        }

        // An empty grantResults, as from a cancelled request, counts as denied.
        if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
            return
        }
        Handler().postDelayed(finishRunnable, 200)

    }

    override fun onResume() {
        super.onResume()
        val check =
            permissionHelper?.requestFromFragment(this, permissions, PERMISSION_REQUEST_CODE) ?: false
        if (check) {
            Navigation.findNavController(
                requireActivity(),
                R.id.fragment_container
            ).navigate(PermissionsFragmentDirections.actionPermissionsToCameraX())
        }
    }

    companion object PermissionsCompanion {
        private const val PERMISSION_REQUEST_CODE = 10
    }

    private val finishRunnable = Runnable(){
        // A fragment already gone (back pressed within the delay) has no screen left to close.
        activity?.finish()
    }

}
