package com.meizu.statsapp.v3;

/**
 * Build-time settings of the usage statistics code.
 */
public class AppConfig {
    /**
     * Turns on the statistics log (com.meizu.statsapp.v3.log.Logger), which reads it once when
     * first used.
     */
    public static boolean debug = false;
}
