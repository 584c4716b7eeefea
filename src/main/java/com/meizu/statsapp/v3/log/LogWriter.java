/*
 * Sink that Logger calls on its logger thread for each kept message.
 */
package com.meizu.statsapp.v3.log;

public interface LogWriter {
    void log(LogLevel level, String tag, String message, long threadId);
}
