/*
 * Returns a pixels-per-inch value for the current device by matching its model string against a
 * fixed table. Most matches return a constant. Two model groups scale their value by the screen
 * width passed in. Any model not listed, including a null model, which matches no equalsIgnoreCase
 * check, gets the fallback value.
 */
package com.meizu.flyme.toolbox.widget.ppi;

import android.util.Log;

import com.meizu.flyme.toolbox.util.DeviceUtils;

public class PpiCreator {

    /**
     * sw is the screen width in pixels. Only the two width-scaled branches read it; the other
     * branches only log it.
     */
    public static float getPpi(int sw) {
        String model = DeviceUtils.getFlymeModel();
        Log.d("PpiCreator","getPpi: model="+model+"; widthPixels = "+ sw);

        // Branches are tested in order and the first match wins. Case is ignored, so an upper-case
        // model string matches the same entry.
        if("m1891".equalsIgnoreCase(model)) {
            return 493.6487f;
        } else if("a02".equalsIgnoreCase(model) || "m85".equalsIgnoreCase(model)
                || "m1852".equalsIgnoreCase(model) || "a01".equalsIgnoreCase(model)) {
            return 401f;
        } else if("m71".equalsIgnoreCase(model)) {
            return 400.5285f;
        } else if("m75".equalsIgnoreCase(model)) {
            return 417.7398f;
        } else if("m76".equalsIgnoreCase(model)) {
            return 542.8086f;
        } else if("m80".equalsIgnoreCase(model)) {
            return 423.3741f;
        } else if("m81".equalsIgnoreCase(model) || "9257".equalsIgnoreCase(model)
                || "m92".equalsIgnoreCase(model)) {
            return 400.5285f;
        } else if("m86".equalsIgnoreCase(model)) {
            return 386.62f;
        } else if("m2091".equalsIgnoreCase(model) || "m2081".equalsIgnoreCase(model)) {
            return 390f;
        } else if("m2191".equalsIgnoreCase(model) || "m2192".equalsIgnoreCase(model)) {
            // scaled relative to a 1080-pixel-wide screen
            return sw != 1080 ? sw * 393.85f / 1080f : 393.85f;
        } else if("m2181".equalsIgnoreCase(model) || "m2182".equalsIgnoreCase(model)) {
            // The value grows in proportion to the width relative to 1080; for example, sw = 720
            // gives 720 * 421 / 1080 = 280.67. At sw = 1080 the result equals the constant whether
            // or not the width check is made. The branch above works the same way: sw = 1440 gives
            // 1440 * 393.85 / 1080 = 525.13.
            return sw != 1080 ? sw * 421f / 1080f : 421f;
        } else if("m88".equalsIgnoreCase(model)) {
            return 293.72095f;
        } else if("m91".equalsIgnoreCase(model) || "u15".equalsIgnoreCase(model)) {
            return 402f;
        } else if("m96".equalsIgnoreCase(model) || "9690".equalsIgnoreCase(model)) {
            return 515.3f;
        } else if("m1611".equalsIgnoreCase(model) || "m1711".equalsIgnoreCase(model)
                || "m1712".equalsIgnoreCase(model) || "m1813".equalsIgnoreCase(model)) {
            return 282.4239f;
        } else if("m1710".equalsIgnoreCase(model)) {
            return 293.72f;
        } else if("m1792".equalsIgnoreCase(model) || "m1792l".equalsIgnoreCase(model)) {
            return 423.635f;
        } else if("m1793".equalsIgnoreCase(model)) {
            return 518f;
        } else if("m1851".equalsIgnoreCase(model)) {
            return 403.1641f;
        } else if("m1871".equalsIgnoreCase(model)) {
            return 403.4628f;
        } else if("m1872".equalsIgnoreCase(model) || "m1882".equalsIgnoreCase(model)
              || "741".equalsIgnoreCase(model)) {
            return 401.822f;
        } else if("m1881".equalsIgnoreCase(model)) {
            return 403.5285f;
        } else if("m1892".equalsIgnoreCase(model)) {
            return 374.64f;
        } else if("mx3".equalsIgnoreCase(model)) {
            return 411.59f;
        } else if("s25".equalsIgnoreCase(model) || "2555".equalsIgnoreCase(model)) {
            return 367.15f;
        } else if("u10".equalsIgnoreCase(model) || "y15".equalsIgnoreCase(model)) {
            return 295f;
        } else if("m1816".equalsIgnoreCase(model) || "m1811".equalsIgnoreCase(model)) {
            return 282f;
        } else {
            // Fallback for unmatched models; it is the same value returned for some listed models
            // above.
            return 400.5285f;
        }
    }
}
