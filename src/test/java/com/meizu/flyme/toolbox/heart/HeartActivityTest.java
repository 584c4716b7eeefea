/*
 * Tests how HeartActivity turns heart-rate sensor events into screen state: hint text, the rate
 * and its gauge, the pulsing heart animation and the action button. Setup registers a shadow
 * heart-rate sensor before building the activity. sensorReports then delivers an event to every
 * registered listener directly on the test thread, so each assertion can follow its report at
 * once. values[0] carries the rate, the accuracy tells a measuring state from a result, and an
 * optional values[1] carries a state code that picks a failure hint.
 */
package com.meizu.flyme.toolbox.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class HeartActivityTest {
    private SensorManager sensorManager;
    private Sensor sensor;
    private HeartActivity activity;

    @Before
    public void startOnHeartRateSensor() {
        sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        // Registered before the activity is built, so the sensor is present when the activity
        // starts.
        shadowOf(sensorManager).addSensor(sensor);
        activity = Robolectric.buildActivity(HeartActivity.class,
                new Intent().putExtra("start_from_home", true)).setup().get();
    }

    /** The sensor reports: values[0] the rate, an optional values[1] the SDK's state code. */
    private void sensorReports(int accuracy, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setAccuracy(accuracy).setValues(values).setTimestamp(1).build());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportedResultShowsRateAndGauge() {
        assertEquals(activity.getString(R.string.heart_alert), text(R.id.hint_txt));
        // High accuracy with a non-zero rate counts as a finished measurement.
        sensorReports(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 72);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_layout).getVisibility());
        assertEquals("72", text(R.id.rate_txt));
        // The gauge's progress is the rate itself, 72, not a scaled value.
        assertEquals(72, ((RoundProgressBar) activity.findViewById(R.id.result_circle)).getProgress());
        assertEquals(activity.getString(R.string.hert_test_aging), text(R.id.action_btn));

        // Only the first value after a reset is shown.
        sensorReports(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 75);
        assertEquals("72", text(R.id.rate_txt));
    }

    /**
     * 360 by 640 dp at xxhdpi (3x) gives the 1080 x 1920 px screen the drawing check below refers
     * to.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hintsOfMeasuringAndFailedStates() {
        // Low accuracy with a rate of 0 is read as still measuring.
        sensorReports(SensorManager.SENSOR_STATUS_ACCURACY_LOW, 0);
        assertEquals(activity.getString(R.string.heart_testing), text(R.id.hint_txt));
        assertEquals(activity.getString(R.string.heart_stop), text(R.id.action_btn));
        HeartView heart = activity.findViewById(R.id.hit_ani);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertTrue(activity.animating);
        // On a 1080 x 1920 phone every pulsing dot lies inside HeartView, and HeartView inside the window.
        int[] inWindow = new int[2];
        heart.getLocationInWindow(inWindow);
        // The heart's bottom edge, in window coordinates, must not pass the root view's height, so
        // the window does not cut it off.
        assertTrue(inWindow[1] + heart.getHeight() <= heart.getRootView().getHeight());
        // A bitmap of the view's own size keeps drawing matched to its layout; ShadowCanvas
        // records every circle drawn, with its centre and radius.
        Canvas canvas = new Canvas(Bitmap.createBitmap(heart.getWidth(), heart.getHeight(), Bitmap.Config.ARGB_8888));
        heart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertTrue(drawn.hasDrawnCircle());
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent dot = drawn.getDrawnCircle(i);
            // Each dot's bounding square, the centre plus and minus the radius, must fit in the
            // view's rectangle, so no pulse is clipped at an edge.
            assertTrue(new RectF(0, 0, heart.getWidth(), heart.getHeight()).contains(dot.centerX - dot.radius,
                    dot.centerY - dot.radius, dot.centerX + dot.radius, dot.centerY + dot.radius));
        }

        // Pairs of a state code, sent as values[1], and the hint it should show; every code also
        // stops the animation.
        int[][] stateHints = {{3, R.string.heart_faild_touch_heavy}, {4, R.string.heart_sign_bad}, {5, R.string.heart_faild}};
        for (int[] stateHint : stateHints) {
            sensorReports(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, stateHint[0]);
            assertEquals(activity.getString(stateHint[1]), text(R.id.hint_txt));
            assertFalse(activity.animating);
        }
    }

    @Test
    public void actionClickClearsResult() {
        sensorReports(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 72);
        // A no-contact report follows the result; the click is then expected to hide the result
        // and show the heart again for a new measurement.
        sensorReports(SensorManager.SENSOR_STATUS_NO_CONTACT, 0);
        View button = activity.findViewById(R.id.action_btn);
        assertTrue(button.isClickable());
        button.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hit_ani).getVisibility());
        assertEquals(activity.getString(R.string.heart_nofinger), text(R.id.hint_txt));
    }
}
