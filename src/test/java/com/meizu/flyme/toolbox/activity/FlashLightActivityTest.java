/*
 * Tests FlashLightActivity against the Robolectric camera shadow with one camera, id 0, that has a
 * flash. Opening the screen lights the torch and back turns it off. A torch held elsewhere shows
 * an error dialog and disables the controls. Taps on the level slider switch between off and a
 * level, and SOS blinks on a background thread under a wake lock until it is unchecked. Work
 * posted to the FlashHandlerThread looper is run by hand through idleLevelThread, then the main
 * looper runs.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.meizu.flyme.toolbox.widget.FlashLightView;
import com.meizu.flyme.toolbox.widget.ToggleImageButton;
import com.ruiwei.rv.toolbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    /** ShadowCameraManager whose torch, while inUse is set, is held by another app. */
    @Implements(CameraManager.class)
    public static class ShadowBusyCameraManager extends ShadowCameraManager {
        /**
         * Static so a test can set it before the activity is built; freeCamera clears it after
         * each test so it cannot leak into the next one.
         */
        static boolean inUse;

        @Implementation
        @Override
        protected void setTorchMode(String cameraId, boolean enabled) {
            if (inUse) {
                // CameraAccessException is checked and the overridden method declares none, so the
                // generic helper, with E inferred as RuntimeException, throws it past the compiler
                // unchanged.
                ShadowBusyCameraManager.<RuntimeException>sneakyThrow(
                        new CameraAccessException(CameraAccessException.CAMERA_IN_USE));
            }
            // When the torch is not busy, the normal shadow records its state, which getTorchMode
            // reads back.
            super.setTorchMode(cameraId, enabled);
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
            // The cast to E is erased at runtime, so any Throwable is thrown as it is.
            throw (E) e;
        }
    }

    private CameraManager cameraManager;

    @Before
    public void setUpCameraAndPermission() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Registered in @Before so camera 0 exists before any activity is opened.
        shadowOf(cameraManager).addCamera("0", back);
    }

    @After
    public void freeCamera() {
        ShadowBusyCameraManager.inUse = false;
    }

    private static FlashLightActivity open() {
        return openController().get();
    }

    private static ActivityController<FlashLightActivity> openController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashLightActivity.class)
                .putExtra("start_from_home", true);
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class, intent).setup();
        // Runs main-thread work posted during setup before the test looks at the torch.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs what the level thread and then the main thread have queued. */
    private static void idleLevelThread() {
        // Finds the looper by its thread name; if no thread has that name, only the main looper is
        // run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("FlashHandlerThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the slider's column at y dp from the level-0 row, and lets the snap animation end. */
    private static void tapSlider(FlashLightView view, float dyFromLevelRow) {
        float density = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f;
        // getHeight() * 2 / 3 uses integer division, so a height of 1000 px puts the level-0 row
        // at 666 px. The offset is converted from dp by density, and positive values move the tap
        // down.
        float y = view.getHeight() * 2 / 3 + dyFromLevelRow * density;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms covers the snap animation; then the level thread applies the level and the main
        // looper runs what follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idleLevelThread();
    }

    @Test
    public void openingTurnsTheTorchOnAndBackTurnsItOff() {
        FlashLightActivity activity = open();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        activity.onBackPressed();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowBusyCameraManager.class)
    public void torchHeldByAnotherAppShowsTheErrorAndLeavesTheSwitchesOff() {
        // Set before open, so setTorchMode throws during start-up.
        ShadowBusyCameraManager.inUse = true;
        FlashLightActivity activity = open();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.flash_light).isClickable());
        assertFalse(activity.findViewById(R.id.sos_btn).isClickable());
    }

    @Test
    public void sliderOffTurnsTheTorchOffAndALevelFromOffTurnsItOn() {
        FlashLightActivity activity = open();
        FlashLightView slider = activity.findViewById(R.id.flash_light);

        // The off row lies below the level-0 row (button half height 82 dp, step 55 dp).
        tapSlider(slider, 82 + 27);
        // Level -1 is the off position.
        assertEquals(-1, slider.getCurrentLevel());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        // Above the slider resting at off: from off this picks level 0 and lights the torch.
        tapSlider(slider, -55);
        assertEquals(0, slider.getCurrentLevel());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void sosBlinksUntilUnchecked() throws Exception {
        ActivityController<FlashLightActivity> controller = openController();
        FlashLightActivity activity = controller.get();
        ToggleImageButton sos = activity.findViewById(R.id.sos_btn);
        final List<Boolean> torchStates = new ArrayList<>();
        // The callback may run on a thread other than the test's, so every access to torchStates
        // is synchronized on the list.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                synchronized (torchStates) {
                    torchStates.add(enabled);
                }
            }
        }, null);

        sos.performClick();
        assertTrue(sos.isCheckedState());
        // Off, on, off: one short flash of the S has passed.
        for (int i = 0; i < 100 && countOf(torchStates) < 3; i++) {
            Thread.sleep(20);
        }
        synchronized (torchStates) {
            assertEquals(false, torchStates.get(0));
            assertEquals(true, torchStates.get(1));
            assertEquals(false, torchStates.get(2));
        }
        // Leaving and coming back while SOS blinks keeps it blinking on the one wake lock.
        for (int i = 0; i < 3; i++) {
            // Three pause and resume cycles while the torch blinks; afterwards the latest wake
            // lock must still be held.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        sos.performClick();
        // After unchecking, waits up to 3 s for each live SosThread to end and fails if one is
        // still running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FlashLightActivity.SosThread) {
                thread.join(3000);
                assertFalse(thread.isAlive());
            }
        }
        // Runs pending main-thread work before the switch, the torch and the wake lock are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sos.isCheckedState());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // No further torch changes over another 500 ms show that the blinking has stopped.
        int count = countOf(torchStates);
        Thread.sleep(500);
        assertEquals(count, countOf(torchStates));
    }

    /**
     * Reads the size under the same lock the callback holds when it adds.
     */
    private static int countOf(List<Boolean> states) {
        synchronized (states) {
            return states.size();
        }
    }
}
