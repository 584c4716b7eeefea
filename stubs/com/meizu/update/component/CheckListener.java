// Stand-in for the device maker's com.meizu.update.component CheckListener: receives the result
// of an update check.
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

public interface CheckListener {
    /** Status 0: the check ended and info holds the answer; 1: no server answer; 2: a bad one. */
    void onCheckEnd(int status, UpdateInfo info);
}
