/*
 * Drives the spirit level screen with a shadow orientation sensor, a shadow vibrator and, for the
 * portrait view, a host camera from HostCameraX. setUp grants the camera and creates an
 * orientation sensor, but each test decides whether to register that sensor. tilt sends readings
 * of (azimuth 0, pitch, roll) to the registered listeners and drains the main looper, so their UI
 * effects are visible at once. The CameraX provider is shut down before and after every test, so
 * that each test binds its own cameras. waitUntil polls work that runs off the main thread.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.ruiwei.rv.toolbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    private Context context;
    private ShadowSensorManager sensors;
    /**
     * This sensor is only created in setUp. Tests that need it call addSensor, and the error
     * dialog test leaves it out.
     */
    private Sensor orientation;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The camera is granted before any screen starts, so binding the camera in the portrait
        // view needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    }

    /** CameraX keeps one provider per process: shut it so that each test starts afresh. */
    @Before
    @After
    public void shutDownCamera() throws Exception {
        Future<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(context);
        waitUntil(provider::isDone);
        // provider.get() throws ExecutionException when the provider failed to start, which
        // happens when no camera was registered.
        try {
            Future<Void> shutdown = provider.get().shutdownAsync();
            waitUntil(shutdown::isDone);
        } catch (ExecutionException noCamera) {
            // CameraX did not start: nothing to shut.
        }
    }

    private static LevelActivity start() {
        Intent intent = new Intent().putExtra("start_from_home", true);
        // setup() runs the whole start of the lifecycle through resume and makes the window
        // visible, so listeners are registered on return.
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    /** Background work (CameraX, the vibration task) runs on other threads: wait for it, up to 10 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of a 50 ms sleep, about 10 s. idle() runs only the main looper
        // tasks already due and does not move the looper clock, so delays measured by the screen
        // pass in real time here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void tilt(float pitch, float roll) {
        // Values are read by index: 0 is azimuth (always 0 here), 1 is pitch and 2 is roll.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] {0f, pitch, roll}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orientationEventSetsThePitchAndRollLabels() throws Exception {
        sensors.addSensor(orientation);
        LevelActivity activity = start();
        View level = activity.findViewById(R.id.level_view);
        // The first reading is thrown away, so the label reading comes from the second reading.
        tilt(1f, 1f);
        // LevelView skips a reading in the same millisecond as its first one.
        Thread.sleep(5);
        tilt(12.4f, -20.6f);

        // The test fires an accessibility event first and reads the description afterwards, so the
        // assertion depends on the view filling in its description when the event is initialised.
        level.onInitializeAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER));
        // The labels are rounded to whole degrees: 12.4 gives 12 and -20.6 gives -21.
        assertEquals("Pitch12\u00b0,Roll-21\u00b0", level.getContentDescription().toString());
    }

    @Test
    public void withoutOrientationSensorTheErrorDialogEndsTheApp() {
        // No sensor is added. The platform refuses a listener for the missing (null) sensor; Robolectric's
        // shadow accepts it unless told to refuse.
        sensors.setForceListenersToFail(true);
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message must match the sensor_error_message string resource exactly.
        assertEquals(context.getString(R.string.sensor_error_message), shadowOf(dialog).getMessage().toString());

        // After the positive button, only the recorded kill of the test's own process is checked,
        // once the main looper has drained.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pitchPast50ShowsThePortraitOverTheCameraAndBelow30GoesBack() throws Exception {
        sensors.addSensor(orientation);
        // Registers a back camera with id "0" and sensor orientation 90, so the portrait view has
        // a camera to bind.
        HostCameraX.addCamera("0", CameraMetadata.LENS_FACING_BACK, 90);
        // On a device the window is attached in the same step as onResume, before CameraX answers, and
        // the screen reads the preview's display then; Robolectric attaches it in visible().
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class,
                new Intent().putExtra("start_from_home", true)).create().start().postCreate(null).visible().resume().get();
        View level = activity.findViewById(R.id.level_view);
        View portrait = activity.findViewById(R.id.portrait_view);
        View preview = activity.findViewById(R.id.level_camera_view);

        // Switching waits 1.5 s after the first reading and for the bound camera.
        tilt(45f, 5f);
        // Each round sends pitch 60 again, because the switch only happens on a reading that
        // arrives after the 1.5 s delay and after the camera is bound.
        waitUntil(() -> {
            tilt(60f, 5f);
            return portrait.getVisibility() == View.VISIBLE;
        });
        // The extra 500 ms of looper time lets the switch finish, so the level view is gone and
        // the preview is fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, level.getVisibility());
        assertEquals(1f, preview.getAlpha(), 0f);

        // At most one switch each 1.5 s; then 45 degrees keeps the portrait and 20 goes back.
        Thread.sleep(1600);
        // A pitch of 45 lies between 30 and 50, so the portrait stays. A pitch of 20 is below 30
        // and switches back.
        tilt(45f, 5f);
        assertEquals(View.GONE, level.getVisibility());
        tilt(20f, 5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(View.GONE, portrait.getVisibility());
        // After switching back, the preview's alpha returns to 0.
        assertEquals(0f, preview.getAlpha(), 0f);
    }

    @Test
    public void reachingLevelVibratesOnce() throws Exception {
        sensors.addSensor(orientation);
        start();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The first reading, (10, 10), is not level. The second, (0.2, -0.3), is read as level and
        // starts a vibration.
        tilt(10f, 10f);
        Thread.sleep(5);
        tilt(0.2f, -0.3f);
        // The vibration is started by a background task, so the test polls for it instead of
        // asserting at once.
        waitUntil(() -> shadowOf(vibrator).isVibrating());
        // The pulse lasts 50 ms, so moving the looper clock 100 ms must end it.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shadowOf(vibrator).isVibrating());

        // Staying level does not vibrate again.
        Thread.sleep(5);
        tilt(0.1f, 0.1f);
        // 200 ms is enough for the background task to have run, so a vibrator that is still idle
        // shows that no second pulse came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
