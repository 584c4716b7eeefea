/*
 * Drives MirrorNewActivity under Robolectric with one front camera registered before each test. It
 * checks that granting CAMERA swaps the permission check for the mirror preview, that the
 * brightness controls change the window, and how the picture viewer behaves. No frame can be
 * captured, so the viewer tests write a JPEG into the picture folder and navigate to it. From
 * there they double-tap to zoom, share through the chooser, or delete through the confirmation
 * dialog. Every test must set the shared controller field, because close() drives it through
 * pause, stop and destroy. Work that settles on later frames or other threads is polled with
 * HostCameraX.waitFor.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.meizu.flyme.toolbox.fragment.mirror.ImageViewerXFragment;
import com.meizu.flyme.toolbox.fragment.mirror.ImageViewerXFragmentDirections;
import com.meizu.flyme.toolbox.fragment.mirror.MirrorXFragment;
import com.meizu.flyme.toolbox.widget.photoview.PhotoView;
import com.ruiwei.rv.toolbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import flyme.support.v7.app.ShowAtBottomAlertDialog;

/**
 * The mirror on a front camera bound through CameraX on Robolectric's camera shadows. The shadows
 * deliver no frames, so no picture can be taken: the viewer is reached with a JPEG the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorNewActivityTest {

    /**
     * Set by each test, directly or through startGranted, before close() runs; close() has no
     * other handle on the activity.
     */
    private ActivityController<MirrorNewActivity> controller;

    @Before
    public void addFrontCamera() {
        // Runs before every activity is built, so CameraX sees this one camera; the first test
        // reads it back as index 0 of the available camera infos.
        HostCameraX.addCamera("1", CameraMetadata.LENS_FACING_FRONT, 270);
    }

    /**
     * Closes the screen, which ends its delayed coroutine (it hides the system bars 650 ms after each
     * resume) and unbinds its camera, then runs what is left on the main looper: none of it may reach
     * the next test's set-up.
     */
    @After
    public void close() throws Exception {
        controller.pause().stop().destroy();
        HostCameraX.shutDown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The viewer and the mirror are both hosted in the NavHost at fragment_container, so the
     * primary navigation fragment is whichever one is on screen. Tests use it to tell the two
     * apart and to get a NavController.
     */
    private static Fragment shownFragment(MirrorNewActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private MirrorNewActivity startGranted() {
        // Granting before the activity is built means the permission check is never shown and the
        // mirror opens first; the first test builds without this grant to see the check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MirrorNewActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        // Runs the posted navigation and fragment transactions, so the shown fragment exists when
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Writes a 64x48 JPEG into the mirror's picture folder and opens it in the viewer. */
    private static File openViewer(MirrorNewActivity activity) throws Exception {
        File photo = new File(MirrorXFragment.MirrorUtils.getPhotoDirectory(activity), "2024-01-02-03-04-05-006.jpg");
        // ImageIO.write returns false when no writer handles the format, so this assert fails
        // early instead of sending the viewer a missing file; 64x48 is the 4:3 picture that
        // viewerShowsTheGivenJpeg checks.
        assertTrue(ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        // Navigates from the mirror's own controller with the absolute path as the action's
        // argument; idling afterwards commits the transaction so the viewer is the shown fragment.
        NavHostFragment.findNavController(shownFragment(activity))
                .navigate(ImageViewerXFragmentDirections.actionToJpegViewer(photo.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /** The share/delete menu is built on the next frame, in the bottom bar. */
    private static View menuItem(MirrorNewActivity activity, int title) throws Exception {
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_bar);
        // Waits for exactly one menu view holding two items, share and delete; reading earlier
        // could find no menu or only one item.
        HostCameraX.waitFor(() -> bottomBar.getChildCount() == 1 && ((ViewGroup) bottomBar.getChildAt(0)).getChildCount() == 2);
        ViewGroup menuView = (ViewGroup) bottomBar.getChildAt(0);
        // Items are matched by their text, so the lookup works in either order; each item is
        // assumed to be a TextView.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            if (activity.getString(title).contentEquals(((TextView) item).getText())) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Test
    public void grantingTheCameraOpensTheMirrorInPlaceOfTheCheck() throws Exception {
        // Unlike startGranted, nothing is granted here, so the activity opens on the check and has
        // no view finder yet.
        controller = Robolectric.buildActivity(MirrorNewActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        MirrorNewActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.view_finder));

        HostCameraX.grantAskedCamera(controller);

        assertTrue(shownFragment(activity) instanceof MirrorXFragment);
        assertNotNull(activity.findViewById(R.id.view_finder));
        NavController nav = NavHostFragment.findNavController(shownFragment(activity));
        // With no previous entry, the mirror replaced the check instead of being pushed above it.
        assertNull(nav.getPreviousBackStackEntry());

        // The front camera opens for the preview.
        CameraInfo front = ProcessCameraProvider.getInstance(activity).get().getAvailableCameraInfos().get(0);
        // The camera opens on CameraX's own threads, so the state LiveData is polled; its value
        // can still be null before the first state is posted.
        HostCameraX.waitFor(() -> front.getCameraState().getValue() != null
                && front.getCameraState().getValue().getType() == CameraState.Type.OPEN);
        assertEquals(CameraSelector.LENS_FACING_FRONT, front.getLensFacing());
    }

    @Test
    public void brightnessBarSetsTheWindowBrightness() {
        MirrorNewActivity activity = startGranted();
        View row = activity.findViewById(R.id.control_top);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The brightness icon toggles the control row: this click shows it, and the later click
        // hides it again.
        activity.findViewById(R.id.iv_brightness).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        activity.findViewById(R.id.iv_brightness_light).performClick();
        // Each light or dark click moves brightness by 0.01: 0.5 + 0.01 = 0.51, then two dark
        // clicks give 0.51 − 0.02 = 0.49.
        assertEquals(0.51f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.findViewById(R.id.iv_brightness_dark).performClick();
        activity.findViewById(R.id.iv_brightness_dark).performClick();
        assertEquals(0.49f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        activity.findViewById(R.id.iv_brightness).performClick();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void viewerShowsTheGivenJpeg() throws Exception {
        MirrorNewActivity activity = startGranted();
        openViewer(activity);

        assertTrue(shownFragment(activity) instanceof ImageViewerXFragment);
        PhotoView photo = activity.findViewById(R.id.iv_preview_picture);
        // The picture loads off the main thread, so the drawable is polled until it is set.
        HostCameraX.waitFor(() -> photo.getDrawable() != null);
        // Glide scales the 64x48 picture to the view, keeping its 4:3 shape.
        int width = photo.getDrawable().getIntrinsicWidth();
        int height = photo.getDrawable().getIntrinsicHeight();
        assertTrue(width >= 64);
        // A delta of 4 on width·3 against height·4 lets the height be off by one pixel; for
        // example, 1080 and 810 give 3240 on both sides.
        assertEquals(width * 3, height * 4, 4);
    }

    /** The picture's drawn scale, as the viewer's matrix gives it. */
    private static float drawnScale(PhotoView photo) {
        float[] values = new float[9];
        // The matrix is read row by row into nine values; only the horizontal scale is taken, and
        // the tests compare it as a ratio to the fitted scale.
        photo.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Two taps at the view's centre, 60 ms apart: down at 0, up at 60, down at 120, up at 180,
        // all sharing one down time.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60 * i, actions[i], x, y, 0));
        }
        // Gives the zoom animation 500 ms on the main looper to finish before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void doubleTapZoomsThePictureInAndBackOut() throws Exception {
        MirrorNewActivity activity = startGranted();
        openViewer(activity);
        PhotoView photo = activity.findViewById(R.id.iv_preview_picture);
        HostCameraX.waitFor(() -> photo.getDrawable() != null);
        float fitted = drawnScale(photo);

        doubleTap(photo);
        // The first double tap zooms to three times the fitted scale; the second returns to the
        // fitted scale.
        assertEquals(3f, drawnScale(photo) / fitted, 0.01f);
        doubleTap(photo);
        assertEquals(1f, drawnScale(photo) / fitted, 0.01f);
    }

    @Test
    public void shareSendsTheJpegThroughTheFileProvider() throws Exception {
        MirrorNewActivity activity = startGranted();
        File photo = openViewer(activity);

        menuItem(activity, R.string.share).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ruiwei.rv.toolbox.fileprovider", uri.getAuthority());
        // Only the end of the path is checked, since the provider maps the picture folder to a
        // path segment of its own.
        assertTrue(uri.getPath().endsWith("/" + photo.getName()));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndGoesBack() throws Exception {
        MirrorNewActivity activity = startGranted();
        File photo = openViewer(activity);

        // The delete item only opens a confirmation; the file must still exist until it is
        // accepted.
        menuItem(activity, R.string.mirror_delete_dialog_delete_text).performClick();
        ShowAtBottomAlertDialog dialog = (ShowAtBottomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(photo.exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting and going back to the mirror both happen after the click, so both are polled
        // together; the dialog is dismissed by then.
        HostCameraX.waitFor(() -> !photo.exists() && shownFragment(activity) instanceof MirrorXFragment);
        assertFalse(dialog.isShowing());
    }
}
