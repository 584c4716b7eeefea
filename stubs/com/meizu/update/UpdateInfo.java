// Stand-in for the device maker's com.meizu.update UpdateInfo: the update server's answer.
package com.meizu.update;

public class UpdateInfo {
    /** True when the offered version is newer than the installed one. */
    public boolean mExistsUpdate;
    public long mVersionCode;
    public String mVersionName;
}
