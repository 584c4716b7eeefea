/*
 * Runs on the UI thread after an update check fails with status 1 or 2. A manual check shows a
 * result string for three seconds before the handler restores the version summary; otherwise the
 * summary is restored at once.
 */
package com.meizu.flyme.toolbox.fragment;

import com.ruiwei.rv.toolbox.R;

class ErrorCheckRunnable implements Runnable {
    final UpdateCheckListener listener;

    ErrorCheckRunnable(final UpdateCheckListener listener) {
        super();
        this.listener = listener;
    }

    public void run() {
        if (this.listener.manual) {
            this.listener.fragment.setUpdateSummary(R.string.settings_category_check_update_newest);
            this.listener.fragment.handler.sendEmptyMessageDelayed(0, 3000L);
        } else {
            this.listener.fragment.handler.sendEmptyMessage(0);
        }
    }

}
