/*
 * Receives the result of MzUpdatePlatform.checkUpdateManual and turns it into UI work on the
 * fragment's activity thread. Status 0 with an update posts ShowUpdateRunnable, and status 0
 * without one posts NoUpdateRunnable. Status 1 or 2 posts ErrorCheckRunnable, and any other status
 * does nothing. Nothing is posted once the activity is gone.
 */
package com.meizu.flyme.toolbox.fragment;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

class UpdateCheckListener implements CheckListener {
    final SettingsFragment fragment;

    final boolean manual;

    UpdateCheckListener(SettingsFragment settingsFragment, boolean manual) {
        super();
        this.fragment = settingsFragment;
        this.manual = manual;
    }

    public void onCheckEnd(int status, UpdateInfo updateInfo) {
        if (status != 0) {
            if ((status != 1 && status != 2) || !this.fragment.isActivityAlive()) {
                return;
            }
            this.fragment.getActivity().runOnUiThread(new ErrorCheckRunnable(this));
            return;
        }

        // A null UpdateInfo with status 0 counts as no update.
        if (updateInfo != null && updateInfo.mExistsUpdate) {
            if (!this.fragment.isActivityAlive()) {
                return;
            }
            this.fragment.getActivity().runOnUiThread(new ShowUpdateRunnable(this, updateInfo));
            return;
        }

        if (!this.fragment.isActivityAlive()) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(new NoUpdateRunnable(this));
    }
}
