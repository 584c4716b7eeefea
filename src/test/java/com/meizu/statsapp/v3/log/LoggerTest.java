/*
 * Checks that, when enabled, Logger drops verbose entries and passes the rest to the installed
 * writer in call order, with the calling thread's name and "|" before each message. The writer may
 * run on another thread, so a latch waits for the two expected entries and a copy-on-write list
 * collects them. setWriter(null) removes the writer afterwards.
 */
package com.meizu.statsapp.v3.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void writerGetsEntriesAtOrAboveDebugInOrder() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        Logger.enabled = true;
        Logger.setWriter((level, tag, message, threadId) -> {
            seen.add(level + " " + tag + " " + message);
            done.countDown();
        });
        Logger.verbose("T", "dropped");
        Logger.debug("T", "one");
        Logger.error("T", "two");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        String thread = Thread.currentThread().getName();
        assertEquals(List.of("DEBUG T " + thread + "|one", "ERROR T " + thread + "|two"), seen);
        Logger.setWriter(null);
    }
}
