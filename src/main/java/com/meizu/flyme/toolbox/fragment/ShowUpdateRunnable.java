/*
 * Posted to the UI thread when a successful check reports an update. It marks the update summary
 * as having a new version and passes the UpdateInfo to MzUpdatePlatform to display.
 */
package com.meizu.flyme.toolbox.fragment;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.MzUpdatePlatform;
import com.ruiwei.rv.toolbox.R;

class ShowUpdateRunnable implements Runnable {
    final UpdateInfo info;

    final UpdateCheckListener listener;

    ShowUpdateRunnable(UpdateCheckListener listener, UpdateInfo updateInfo) {
        super();
        this.listener = listener;
        this.info = updateInfo;
    }

    public void run() {
        this.listener.fragment.setUpdateSummary(R.string.settings_category_check_update_have_new);
        MzUpdatePlatform.displayUpdateInfo(this.listener.fragment.getActivity(), this.info);
    }

}
