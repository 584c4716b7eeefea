/*
 * Runs on the UI thread when a check finds no update. A manual check shows the newest-version
 * string for 3000 ms before handler message 0 restores the version summary; otherwise the summary
 * is restored at once.
 */
package com.meizu.flyme.toolbox.fragment;

import com.ruiwei.rv.toolbox.R;

class NoUpdateRunnable implements Runnable {
    final UpdateCheckListener listener;

    NoUpdateRunnable(UpdateCheckListener listener) {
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
