/*
 * Checks the magnifier screen against a back camera that every test registers first, with a flash
 * and a zoom ratio range of 1x to 8x. CameraX is shut down after each test, so that the next
 * test's camera registration counts. start opens the screen with or without the camera grant.
 * startBound also waits until the controller has published both its zoom state and its torch
 * state, so that later reads of those states are not null. The zoom tests trace the seek bar's 0
 * to 100 progress onto 1 + 7 × progress / 100.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.util.Range;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.camera.core.TorchState;
import androidx.camera.view.CameraController;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.meizu.flyme.toolbox.magnifier.MagnifierFragment;
import com.ruiwei.rv.toolbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;


/**
 * The magnifier on a back camera with zoom 1x-8x and a torch, bound through CameraX on
 * Robolectric's camera shadows (no preview frames: the zoom and torch states still work).
 */
@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {

    @Before
    public void addBackCamera() {
        // Extra keys are written to the shadow that addCamera returned, before any screen starts.
        ShadowCameraCharacteristics c = HostCameraX.addCamera("0", CameraMetadata.LENS_FACING_BACK, 90);
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // The range is given both as a zoom ratio range and as a maximum digital zoom, so that 1x
        // to 8x holds whichever key the running API level reads.
        c.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 8f));
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f);
    }

    @After
    public void shutDownCameraX() throws Exception {
        HostCameraX.shutDown();
    }

    private static MagnifierActivity start(boolean granted) {
        if (granted) {
            // Without the grant, the screen starts in its permission check state and asks for the
            // camera.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent().putExtra("start_from_home", true);
        return Robolectric.buildActivity(MagnifierActivity.class, intent).setup().get();
    }

    private static Fragment shownFragment(MagnifierActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The primary navigation fragment of the nav host's child manager is the destination
        // currently shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts with the camera granted and waits until the camera reports its zoom and torch. */
    private static MagnifierActivity startBound() throws InterruptedException {
        MagnifierActivity activity = start(true);
        CameraController camera = ((PreviewView) activity.findViewById(R.id.magnifier_preview)).getController();
        // Both states hold null until CameraX has bound the camera, so this wait marks the end of
        // binding.
        HostCameraX.waitFor(() -> camera.getZoomState().getValue() != null && camera.getTorchState().getValue() != null);
        return activity;
    }

    private static float zoomRatio(MagnifierActivity activity) {
        // Reads the current zoom ratio. It is only called after startBound, when the zoom state is
        // no longer null.
        return ((PreviewView) activity.findViewById(R.id.magnifier_preview)).getController()
                .getZoomState().getValue().getZoomRatio();
    }

    private static int resourceOf(Drawable icon) {
        // Reports the id of the resource the drawable was loaded from, so icons can be compared by
        // resource id.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void grantingTheCameraOpensTheMagnifierInPlaceOfTheCheck() throws Exception {
        ActivityController<MagnifierActivity> controller = Robolectric.buildActivity(MagnifierActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        MagnifierActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the grant, the preview view is absent, which shows that the check screen is
        // showing.
        assertNull(activity.findViewById(R.id.magnifier_preview));

        HostCameraX.grantAskedCamera(controller);

        assertTrue(shownFragment(activity) instanceof MagnifierFragment);
        assertNotNull(activity.findViewById(R.id.magnifier_preview));
        NavController nav = NavHostFragment.findNavController(shownFragment(activity));
        // The magnifier has no previous back stack entry, so it replaced the check instead of
        // being stacked on it, and going back does not return to the check.
        assertNull(nav.getPreviousBackStackEntry());
    }

    @Test
    public void zoomBarMapsLinearlyOntoTheCameraZoomRangeBothWays() throws Exception {
        MagnifierActivity activity = startBound();
        SeekBar bar = activity.findViewById(R.id.seekbar);

        // Ten arrow-key steps of 5 move the bar to 50 %, which asks for 1 + (8 - 1) * 0.5 = 4.5x.
        for (int i = 0; i < 10; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(50, bar.getProgress());
        // The zoom is applied through CameraX asynchronously, so the test polls until the ratio is
        // within 0.01 of 4.5.
        HostCameraX.waitFor(() -> Math.abs(zoomRatio(activity) - 4.5f) < 0.01f);

        // A zoom from elsewhere (a pinch) moves the bar: 2.4x is (2.4 - 1) / 7 = 20 %.
        ((PreviewView) activity.findViewById(R.id.magnifier_preview)).getController().setZoomRatio(2.4f);
        HostCameraX.waitFor(() -> bar.getProgress() == 20);
    }

    @Test
    public void plusAndMinusStepTheZoomByATenthOfTheRange() throws Exception {
        MagnifierActivity activity = startBound();
        SeekBar bar = activity.findViewById(R.id.seekbar);
        assertEquals(0, bar.getProgress());

        // One tap on the plus button moves the bar by 10, a tenth of the range: 1 + 7 × 0.1 =
        // 1.7x.
        activity.findViewById(R.id.img_scale_big).performClick();
        HostCameraX.waitFor(() -> bar.getProgress() == 10);
        assertEquals(1.7f, zoomRatio(activity), 0.01f);
        activity.findViewById(R.id.img_scale_big).performClick();
        HostCameraX.waitFor(() -> bar.getProgress() == 20);
        // The plus button is given an animation when it is tapped.
        assertNotNull(activity.findViewById(R.id.img_scale_big).getAnimation());

        activity.findViewById(R.id.img_scale_small).performClick();
        HostCameraX.waitFor(() -> bar.getProgress() == 10);
        assertEquals(1.7f, zoomRatio(activity), 0.01f);
        activity.findViewById(R.id.img_scale_small).performClick();
        // From progress 10, two taps on the minus button are asked to end at 0 and exactly 1x, so
        // the second tap does not take the zoom below the range.
        activity.findViewById(R.id.img_scale_small).performClick();
        HostCameraX.waitFor(() -> bar.getProgress() == 0);
        assertEquals(1f, zoomRatio(activity), 0.01f);
    }

    @Test
    public void torchButtonIconAndDescriptionFollowTheTorchState() throws Exception {
        MagnifierActivity activity = startBound();
        CameraController camera = ((PreviewView) activity.findViewById(R.id.magnifier_preview)).getController();
        ImageView flash = activity.findViewById(R.id.flash_light);

        flash.performClick();
        // The torch state changes on CameraX's threads, and the button is updated by work posted
        // to the main looper, which the idle() below runs.
        HostCameraX.waitFor(() -> camera.getTorchState().getValue() == TorchState.ON);
        shadowOf(Looper.getMainLooper()).idle();
        // While the torch is on, the button's description uses the close string and its icon is
        // the on drawable. The reverse holds when the torch is off.
        assertEquals(activity.getString(R.string.magnifier_flash_light_close), flash.getContentDescription());
        assertEquals(R.drawable.magnifier_flashlight_on, resourceOf(flash.getDrawable()));

        flash.performClick();
        HostCameraX.waitFor(() -> camera.getTorchState().getValue() == TorchState.OFF);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.magnifier_flash_light_open), flash.getContentDescription());
        assertEquals(R.drawable.magnifier_flashlight_off, resourceOf(flash.getDrawable()));
    }
}
