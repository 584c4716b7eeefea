/*
 * Sends log lines asynchronously. When enabled is set, every public call captures the caller's
 * thread and posts a LogTask to one handler on a dedicated HandlerThread, started in the static
 * block. Tasks run there one by one in post order. Each drops any level below the fixed minimum,
 * prints through android.util.Log and passes the same text to the optional LogWriter. The calling
 * thread only builds and posts the task.
 */
package com.meizu.statsapp.v3.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.meizu.statsapp.v3.AppConfig;
import com.meizu.statsapp.v3.utils.DebugUtils;

public class Logger {

    /**
     * Computed once at class load from both flags; the non-short-circuit | reads both. Being
     * public and mutable, it can be switched later and is checked on every call.
     */
    public static boolean enabled = DebugUtils.isDebugMode() | AppConfig.debug;

    /**
     * Minimum level, fixed at DEBUG by the static block; VERBOSE tasks are still posted but
     * dropped in run().
     */
    private static LogLevel level;

    private static Handler handler;

    private static LogWriter writer;

    public static void debug(String tag, String msg) {
        if (enabled) {
            tag = normalizeTag(tag);
            // Thread id and name are captured here because run() executes on the logger thread.
            handler.post(new Logger.LogTask(LogLevel.DEBUG, tag, msg, Logger.currentThreadId(), Logger.currentThreadName()));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            tag = normalizeTag(tag);
            handler.post(new Logger.LogTask(LogLevel.INFO, tag, msg, Logger.currentThreadId(), Logger.currentThreadName()));
        }
    }
    public static void warn(String tag, String msg) {
        if (enabled) {
            tag = normalizeTag(tag);
            handler.post(new Logger.LogTask(LogLevel.WARN, tag, msg, Logger.currentThreadId(), Logger.currentThreadName()));
        }
    }

    private static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    private static String currentThreadName() {
        return Thread.currentThread().getName();
    }
    private static String normalizeTag(String tag) {
        return tag;
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            tag = normalizeTag(tag);
            handler.post(new Logger.LogTask(LogLevel.ERROR, tag, msg, Logger.currentThreadId(), Logger.currentThreadName()));
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            tag = normalizeTag(tag);
            handler.post(new Logger.LogTask(LogLevel.VERBOSE, tag, msg, Logger.currentThreadId(), Logger.currentThreadName()));
        }
    }

    static {
        level = LogLevel.DEBUG;
        HandlerThread thread = new HandlerThread("UsageStats_Logger");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void setWriter(LogWriter writer) {
        // Each task reads the writer when it runs, so a new writer also receives messages posted
        // before this call but not yet run.
        Logger.writer = writer;
    }

    private static class LogTask implements Runnable {
        private LogLevel level;
        private String tag;
        private String message;
        private long threadId;
        private String threadName;

        public LogTask(LogLevel level, String tag, String message, long threadId, String threadName) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.threadId = threadId;
            this.threadName = threadName;
        }

        private String formatMessage() {
            // For example, thread "main" and message "start" give "main|start"; the writer
            // receives this same text.
            return this.threadName + "|" + this.message;
        }

        @Override
        public void run() {
            // Ordinal compare against DEBUG (1): VERBOSE (0) is skipped, while DEBUG through ERROR
            // pass.
            if (this.level.ordinal() >= Logger.level.ordinal()) {
                if (this.level == LogLevel.DEBUG) {
                    Log.d(this.tag, this.formatMessage());
                } else if (this.level == LogLevel.INFO) {
                    Log.i(this.tag, this.formatMessage());
                } else if (this.level == LogLevel.WARN) {
                    Log.w(this.tag, this.formatMessage());
                } else if (this.level == LogLevel.ERROR) {
                    Log.e(this.tag, this.formatMessage());
                }
                if (Logger.writer != null) {
                    Logger.writer.log(level, tag, formatMessage(), threadId);
                }
            }
        }
    }
}
