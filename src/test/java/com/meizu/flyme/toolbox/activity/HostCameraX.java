/*
 * Sets up a camera2 device that CameraX can bind on the host JVM, plus the waits that tests need
 * around CameraX's threads. A test calls addCamera before it starts a camera screen. If the screen
 * asked for the camera, the test answers with grantAskedCamera. It then polls for background
 * results with waitFor, which sleeps and advances the main looper in turn. shutDown must run after
 * each test, because the camera list CameraX read stays with the process and would hide the next
 * test's cameras. Each wait ends in an assertion, so a result that never arrives fails the test
 * instead of hanging it.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A camera on Robolectric's camera2 shadows that CameraX can bind, and the waits its threads need. */
final class HostCameraX {

    private HostCameraX() {
    }

    /**
     * Registers camera {@code id} with what CameraX needs to bind a preview on the host's display:
     * a LIMITED device with small PRIVATE, YUV and JPEG sizes. Further keys can be set on the result.
     */
    static ShadowCameraCharacteristics addCamera(String id, int lensFacing, int sensorOrientation) {
        // The real characteristics object is what gets registered. Its shadow c is where the keys
        // are written, and c is returned so that callers can add keys before they start a screen.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = shadowOf(characteristics);
        c.set(CameraCharacteristics.LENS_FACING, lensFacing);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // 0x21: the HAL's BLOB format that JPEG streams use.
        for (int format : new int[]{ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21}) {
            // Each of the three formats gets 640x480 and 320x240, six stream entries in all, so
            // any of the three can be configured.
            sizes.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        Context app = RuntimeEnvironment.getApplication();
        // Registration goes through the CameraManager shadow, so this must run before CameraX
        // lists the cameras, that is, before the screen starts.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
        return c;
    }

    /**
     * Answers the screen's request for the camera as the system's permission screen does: the
     * grant reaches the activity, which then resumes.
     */
    static void grantAskedCamera(ActivityController<?> controller) {
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Only the first requested permission is checked. If the screen asked for something else
        // first, the test fails here.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The grant is recorded before the result callback, so that a permission check made in the
        // callback or on the following resume succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The pause and resume stand for the permission dialog covering the activity and then
        // leaving it.
        controller.pause().resume();
        // Draining the main looper lets work posted by the grant, such as fragment changes, finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** CameraX keeps its camera list for the process: drop it, so the next test's cameras count. */
    static void shutDown() throws Exception {
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication());
        // get() is called only once the future is done, so it returns at once instead of blocking
        // while the main looper stands still.
        waitFor(provider::isDone);
        ListenableFuture<Void> shutdown = provider.get().shutdownAsync();
        // Each test's cameras are registered again in its setup, so the shutdown must finish
        // before the next test's cameras can count.
        waitFor(shutdown::isDone);
    }

    /** CameraX, Glide and the IO dispatcher work on their own threads: let them run while the main looper follows. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds. Each round sleeps 20 ms of real time and then moves the main
        // looper clock 20 ms, so the wait gives up after about 2 s of each. For example, a future
        // that completes during the third round ends the loop at the next check.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is read once more after the loop, so the test fails here if the limit ran
        // out before the condition held.
        assertTrue(done.getAsBoolean());
    }
}
