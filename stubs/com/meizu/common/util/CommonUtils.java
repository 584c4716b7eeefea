// Stand-in for the device maker's com.meizu.common.util CommonUtils: hands on to the host's build
// facts (android.os.BuildExt).
package com.meizu.common.util;

import android.os.BuildExt;

public class CommonUtils {

    public static boolean isProductInternational() {
        return BuildExt.isProductInternational();
    }
}
