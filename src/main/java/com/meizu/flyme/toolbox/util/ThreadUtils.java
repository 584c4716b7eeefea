/*
 * Thread helpers: one shared, growing pool for background jobs, a sleep that keeps the interrupt,
 * and a main-thread check. The pool's threads are daemons named with a running count, so they
 * never keep the process from exiting and can be told apart in logs.
 */
package com.meizu.flyme.toolbox.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small thread helpers. Background work runs on one shared pool of daemon threads.
 */
public class ThreadUtils {

    /**
     * Numbers the pool's threads; incrementAndGet makes the first one ToolBox-worker-1 and gives
     * unique numbers even when threads are created concurrently.
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * A cached pool reuses idle threads and starts new ones whenever all are busy, with no upper
     * bound.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ToolBox-worker-" + sThreadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * An interrupt ends the sleep early and is kept on the thread for its owner to see.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String getThreadName() {
        return Thread.currentThread().getName();
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * Throws IllegalStateException when called off the main thread.
     */
    public static void checkMainThread() {
        // Looper.myLooper() is null on a thread without a looper, which also fails the comparison
        // and throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, not on " + getThreadName());
        }
    }
}
