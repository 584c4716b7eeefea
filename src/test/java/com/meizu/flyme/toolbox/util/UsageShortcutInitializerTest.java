/*
 * Checks that the usage-shortcut initializer records one analytics event per pinned shortcut, and
 * at most once a day. runReport starts it and joins its named background thread, waiting up to
 * five seconds, so the records exist before they are counted.
 */
package com.meizu.flyme.toolbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.meizu.flyme.toolbox.util.shortcut.ShortcutProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageShortcutInitializerTest {

    private static long reported(Application app) {
        return AnalyticsTracker.getInstance(app).getRecords().stream()
                .filter(r -> r.name.endsWith("_shortcut")).count();
    }

    private static void runReport(Application app) throws InterruptedException {
        UsageShortcutInitializer.start(app);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Usage-shortcut-thread")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void pinnedShortcutsAreReportedOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutProvider provider = new ShortcutProvider(app);
        provider.addShortcut(provider.createShortcutItem("decibel"));
        // Idled so that any work posted by addShortcut runs before hasShortcut is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.hasShortcut(provider.createShortcutItem("decibel")));
        long before = reported(app);
        // The host's framework clock starts at the epoch, the day the empty preference stands for.
        SystemClock.setCurrentTimeMillis(TimeUnit.DAYS.toMillis(400));

        runReport(app);
        assertEquals(before + 1, reported(app));
        // The decibel shortcut is reported under the name DBmeter_shortcut, not under its own key.
        assertEquals("DBmeter_shortcut", AnalyticsTracker.getInstance(app).getRecords()
                .get(AnalyticsTracker.getInstance(app).getRecords().size() - 1).name);

        runReport(app);
        // The clock still shows the same day, so the second run adds nothing.
        assertEquals(before + 1, reported(app));
    }
}
