/*
 * Provides info, error and debug logging calls whose bodies are empty, so nothing is logged.
 */
package com.meizu.flyme.toolbox.util;

public class Logger {
    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

}
