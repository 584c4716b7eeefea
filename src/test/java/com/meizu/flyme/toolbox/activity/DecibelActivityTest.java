/*
 * Tests DecibelActivity with a shadow MediaRecorder whose amplitude the test feeds. Readings
 * become dB text for the current, minimum and maximum values, and the gauge announces each new
 * reading once for accessibility. Polling stops on stop, and tapping the reading opens
 * DecibelLevelActivity with its seven noise bands. startHearing waits until the polling callback
 * is posted before it feeds anything. Each feed is followed by 800 ms of main-looper time, and the
 * tests read the activity's package-visible fields directly.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadows.media.ShadowMicMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class DecibelActivityTest {

    @Before
    public void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Starts the screen, waits until its recording thread has started polling, then lets it hear the amplitude. */
    private static ActivityController<DecibelActivity> startHearing(int amplitude) throws Exception {
        ActivityController<DecibelActivity> controller = Robolectric.buildActivity(DecibelActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        DecibelActivity activity = controller.get();
        // Real sleeps give the recording thread time to start. The loop waits up to 500 rounds of
        // 10 ms, about 5 s, and carries on even if the callback never appears.
        for (int i = 0; i < 500 && !activity.handler.hasCallbacks(activity.update); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowMicMediaRecorder.feed(amplitude);
        idle(800);
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String gauge(DecibelActivity activity) {
        // The gauge is drawn onto a throwaway 100×100 bitmap right before its description is read,
        // so the text matches the last drawn reading.
        activity.decibelView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        return activity.decibelView.getContentDescription().toString();
    }

    @Test
    public void fedAmplitudeShowsItsDecibelsAndMovesMinAndMax() throws Exception {
        DecibelActivity activity = startHearing(1000).get();
        // Amplitude 1000 reads 60 dB, 100 reads 40 dB and 10000 reads 80 dB, so in these checks
        // each tenfold step adds 20 dB. The first reading sets both min and max.
        assertEquals("60 dB", activity.minText.getText().toString());
        assertEquals("60 dB", activity.maxText.getText().toString());
        assertEquals("60 dB", gauge(activity));

        ShadowMicMediaRecorder.feed(100);
        idle(800);
        // Min drops to the quieter reading while max keeps 60.
        assertEquals("40 dB", activity.minText.getText().toString());
        assertEquals("60 dB", activity.maxText.getText().toString());

        ShadowMicMediaRecorder.feed(10000);
        idle(800);
        assertEquals("40 dB", activity.minText.getText().toString());
        assertEquals("80 dB", activity.maxText.getText().toString());
        assertEquals("80 dB", gauge(activity));
    }

    @Test
    public void gaugeAnnouncesAReadingOnceHoweverOftenItIsRedrawn() throws Exception {
        DecibelActivity activity = startHearing(1000).get();
        final List<String> announced = new ArrayList<>();
        activity.decibelView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_SELECTED) {
                    announced.add(host.getContentDescription().toString());
                }
            }
        });
        gauge(activity);
        gauge(activity);
        ShadowMicMediaRecorder.feed(10000);
        idle(800);
        gauge(activity);
        gauge(activity);
        // Four draws over two readings give exactly two announcements, one for each distinct
        // value.
        assertEquals(Arrays.asList("60 dB", "80 dB"), announced);
    }

    @Test
    public void updatesStopOnStop() throws Exception {
        ActivityController<DecibelActivity> controller = startHearing(1000);
        // After pause and stop, a louder amplitude and two seconds of looper time change nothing:
        // the recorder is released, no update is queued, and max stays at 60.
        DecibelActivity activity = controller.pause().stop().get();
        ShadowMicMediaRecorder.feed(10000);
        idle(2000);
        assertNull(activity.mMediaRecorder);
        assertFalse(activity.handler.hasCallbacks(activity.update));
        assertEquals("60 dB", activity.maxText.getText().toString());
    }

    @Test
    public void tapOnDecibelOpensTheSevenNoiseBands() throws Exception {
        DecibelActivity activity = startHearing(1000).get();
        activity.decibel.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DecibelLevelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("start_from_home", false));

        ListView list = Robolectric.buildActivity(DecibelLevelActivity.class, next).setup().get().mListView;
        ListAdapter adapter = list.getAdapter();
        // The expected labels are in adapter order; the definition and damage texts are only
        // checked to be non-empty.
        String[] bands = {"0–20 dB", "20–40 dB", "40–60 dB", "60–70 dB", "70–90 dB", "90–100 dB", "100–120 dB"};
        assertEquals(bands.length, adapter.getCount());
        for (int i = 0; i < bands.length; i++) {
            // A null convertView makes the adapter build each row fresh.
            View row = adapter.getView(i, null, list);
            assertEquals(bands[i], ((TextView) row.findViewById(R.id.standard_value)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.standard_define)).getText().toString().isEmpty());
            assertFalse(((TextView) row.findViewById(R.id.standard_damage)).getText().toString().isEmpty());
        }
    }
}
