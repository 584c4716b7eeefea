/*
 * Tests CompassActivity: orientation events turn the dial; a simulated GPS fix is shown as
 * degrees, minutes and seconds; barometric pressure is clamped and shown in hPa; and the
 * calibration overlay appears on the first start and has a cancel button. It also checks the
 * ranges parsed from the bundled height.xml. Shadow sensors are added before start, and events go
 * straight to the registered listeners through the shadow SensorManager. Static StateFlags are
 * reset and location permissions are granted before each test.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.toolbox.model.Height;
import com.meizu.flyme.toolbox.util.HeightXmlParser;
import com.meizu.flyme.toolbox.util.StateFlags;
import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void freshProcessWithLocationGranted() {
        // StateFlags is static and would otherwise keep flags set by an earlier test in the same
        // JVM; the calibration test expects the state of a first start.
        StateFlags.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float value) {
        // Only the first axis carries the reading, and the timestamp is fixed at 1 for every
        // event.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(1).setValues(new float[]{value, 0f, 0f}).build());
    }

    private static CompassActivity start() {
        return Robolectric.buildActivity(CompassActivity.class, new Intent().putExtra("start_from_home", true))
                .setup().get();
    }

    private static String text(CompassActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orientationTurnsTheDialAndSetsTheDirection() {
        Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
        CompassActivity activity = start();

        // Forty identical readings let the eased heading come within a degree of 45.
        for (int i = 0; i < 40; i++) {
            send(orientation, 45f);
        }
        View compass = activity.findViewById(R.id.compass);
        compass.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Half a second of main-looper time after drawing the dial runs what is still queued
        // before the description is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The heading eases towards 45 from below; the dial shows whole degrees.
        assertEquals("44°Northeast", compass.getContentDescription().toString());
    }

    @Test
    public void locationShowsCoordinatesInDegreesMinutesSeconds() {
        CompassActivity activity = start();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A negative latitude and longitude give the South and West labels, with the sign dropped
        // from the values.
        location.setLatitude(-33.4489);
        location.setLongitude(-70.6693);
        location.setTime(System.currentTimeMillis());

        // The simulated fix reaches listeners through the shadow LocationManager; idle then runs
        // whatever they posted to the main thread.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("South latitude", text(activity, R.id.latitude_text));
        // 0.4489° is 26.934', so 26', and 0.934' is 56.04", shown as 56"; likewise 0.6693° is
        // 40.158', so 40', and 0.158' is 9.48", shown as 9".
        assertEquals("33°26'56\"", text(activity, R.id.latitude_value));
        assertEquals("West longitude", text(activity, R.id.longitude_text));
        assertEquals("70°40'9\"", text(activity, R.id.longitude_value));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void pressureIsShownClampedTo307And1100() {
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        CompassActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pressure_layout).getVisibility());

        // Values inside the range are shown with two decimals; 250 and 1200 fall outside it and
        // are shown as the nearest bound.
        send(pressure, 1013.25f);
        assertEquals("1013.25 hPa", text(activity, R.id.pressure_value));
        send(pressure, 250f);
        assertEquals("307.00 hPa", text(activity, R.id.pressure_value));
        send(pressure, 1200f);
        assertEquals("1100.00 hPa", text(activity, R.id.pressure_value));
    }

    @Test
    public void cancelEndsTheFirstCalibration() {
        CompassActivity activity = start();
        View calibration = activity.findViewById(R.id.compass_calibrate_container);
        // On a first start the calibration overlay, with an animated GIF, covers the dial, which
        // is invisible.
        assertEquals(View.VISIBLE, calibration.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.compass).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.compass_calibrate)).getDrawable() instanceof GifDrawable);

        activity.findViewById(R.id.compass_calibrate_cancel).performClick();

        assertEquals(View.INVISIBLE, calibration.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_container).getVisibility());
        assertEquals("Ignore", text(activity, R.id.compass_calibrate_cancel));
    }

    @Test
    public void heightXmlParserReadsTheShippedRanges() throws Exception {
        List<Height> heights;
        try (InputStream in = context.getAssets().open("height.xml")) {
            heights = new HeightXmlParser().parse(in);
        }

        assertEquals(24, heights.size());
        // Ids must match list positions 0 to 23, and every range has its left value below its
        // right.
        for (int i = 0; i < 24; i++) {
            assertEquals(i, heights.get(i).getId());
            assertTrue(heights.get(i).getLeft() < heights.get(i).getRight());
        }
        // Contiguous from below sea level (id 23) through sea level (id 0) up to Qomolangma (id 22).
        assertEquals(heights.get(0).getLeft(), heights.get(23).getRight(), 0f);
        // Ranges 0 to 22 chain upward, each starting where the one before it ends; range 23 sits
        // below range 0 rather than after 22.
        for (int i = 1; i <= 22; i++) {
            assertEquals(heights.get(i - 1).getRight(), heights.get(i).getLeft(), 0f);
        }
        assertTrue(heights.get(23).getLeft() < 0);
        assertEquals(8848.86f, heights.get(22).getRight(), 0f);
    }
}
