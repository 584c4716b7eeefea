/*
 * Holds two process-wide flags in static fields; reset sets both back to false.
 */
package com.meizu.flyme.toolbox.util;

public class StateFlags {
    public static boolean compassInitialized = false;
    public static boolean calibrationDismissed = false;

    public static void reset(){
        compassInitialized = false;
        calibrationDismissed = false;
    }
}
