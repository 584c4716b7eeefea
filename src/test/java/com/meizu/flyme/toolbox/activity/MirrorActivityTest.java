/*
 * Tests the mirror screen on Robolectric's android.hardware.Camera shadow, replaced for this class
 * by ShadowFrontCamera. That shadow reports picture and thumbnail sizes and returns the JPEG bytes
 * that a test stores in it. Before each test a back camera is registered at id 0 and the front
 * camera at FRONT with orientation 270. close() tears down any screen that a test left open.
 * startPreview opens the screen, waits until the front camera is open, hands the render view a
 * SurfaceTexture and waits until the shutter button is enabled; most screen tests build on it. The
 * remaining tests use the renderer pieces directly: RendererCore's thread handoff, two effect
 * filters, RenderObject resizing and BitmapMirrorUtils. The last test sends MediaStore inserts to
 * files under the host's external storage.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.toolbox.fragment.SharePictureFragment;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.BitmapMirrorUtils;
import com.meizu.flyme.toolbox.widget.MirrorPreviewContainer;
import com.meizu.flyme.toolbox.widget.MirrorPreviewRenderView;
import com.meizu.media.effects.filters.RenderEngine;
import com.meizu.media.effects.filters.RenderObject;
import com.meizu.media.renderer.core.RendererCore;
import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterFactory;
import com.meizu.media.renderer.render.BaseRender;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The shadow replaces Robolectric's default for every Camera in this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MirrorActivityTest.ShadowFrontCamera.class)
public class MirrorActivityTest {

    /**
     * FRONT is the id the front camera is registered under, and the id the screen is expected to
     * open.
     */
    private static final int FRONT = 1;

    /**
     * ShadowCamera as the device's camera: with the picture and thumbnail sizes a camera reports,
     * and a shot that delivers the JPEG the test gives.
     */
    @Implements(Camera.class)
    public static class ShadowFrontCamera extends ShadowCamera {
        /**
         * Holds the bytes that takePicture hands back. It is an empty array unless a test stores a
         * JPEG.
         */
        static byte[] jpeg = new byte[0];

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Sizes are written as comma-separated WIDTHxHEIGHT strings under the parameter keys
            // that the size getters of Camera.Parameters read.
            parameters.set("picture-size-values", "640x480,320x240");
            parameters.set("jpeg-thumbnail-size-values", "160x120,0x0");
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The picture is delivered at once on the caller's thread, and the shutter and raw
            // callbacks are never called.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * The controller is kept so that close() can tear the screen down. A test that destroys the
     * screen itself sets this to null first.
     */
    private ActivityController<MirrorActivity> controller;

    @Before
    public void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Orientation 270 is the front camera's mounting for most tests. The picture test
        // registers the front camera again with orientation 0.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(FRONT, front);
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the lifecycle, so the camera and its thread are released before the
            // next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the screen and, once the front camera is open, hands its preview the surface that the
     * display gives a drawn TextureView (Robolectric's TextureView makes none).
     */
    private MirrorActivity startPreview() {
        controller = Robolectric.buildActivity(MirrorActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        MirrorActivity activity = controller.get();
        // The camera is opened off the main thread, so the test polls until the front camera is
        // the last one opened.
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == FRONT);
        MirrorPreviewContainer container = activity.findViewById(R.id.preview_container);
        // The render view's listener is called directly with a 320x400 surface, which stands in
        // for the moment when the window draws the TextureView.
        container.getMirrorPreviewRenderView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 400);
        View takePicture = activity.findViewById(R.id.iv_take_pic);
        // The shutter button is enabled only once the preview is running, so this marks the point
        // where the screen is ready to shoot.
        waitUntil(takePicture::isEnabled);
        return activity;
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Runs up to 300 rounds. Each round moves the looper clock 20 ms and sleeps 10 ms, so it
        // gives up after about 3 s of real time and 6 s of looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an AssertionError, so callers need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void opensFrontCameraAndShowsPreview() {
        MirrorActivity activity = startPreview();

        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_container).getVisibility());
        assertTrue(activity.findViewById(R.id.iv_switch_effect).isEnabled());
    }

    @Test
    public void closingTheScreenEndsItsCameraThread() throws InterruptedException {
        startPreview();
        controller.pause().stop().destroy();
        controller = null;

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are found by name. If no thread has this name, the loop asserts nothing.
            if ("Camera Device Handler Thread".equals(thread.getName())) {
                // Each such thread gets up to 3 s to end after the screen is destroyed.
                thread.join(3000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void previewCanStartFromTheSurfaceCallback() {
        controller = Robolectric.buildActivity(MirrorActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == FRONT);
        MirrorPreviewContainer container = controller.get().findViewById(R.id.preview_container);
        final MirrorPreviewRenderView view = container.getMirrorPreviewRenderView();
        // A one-element array lets the anonymous listener report its result back to the test.
        final boolean[] started = {false};
        view.setMirrorPreviewViewListener(new MirrorPreviewRenderView.MirrorPreviewListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The preview is started from inside the surface callback, while the view is still
                // delivering that callback.
                started[0] = view.startPreview();
            }

            @Override
            public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
            }
        });
        // The assertion depends on the view forwarding this call to the listener set above before
        // it returns.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 400);
        assertTrue(started[0]);
    }

    /** Opens the effect grid and waits until the preview has shrunk into the chosen item. */
    private static GridView openEffectGrid(MirrorActivity activity) {
        activity.findViewById(R.id.iv_switch_effect).performClick();
        View preview = activity.findViewById(R.id.preview_container);
        // The grid is open once the preview container has become GONE.
        waitUntil(() -> preview.getVisibility() == View.GONE);
        return activity.findViewById(R.id.effect_gridview);
    }

    private static void tapEffect(GridView grid, int position) {
        // The cell's position also serves as its item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The tap counts as handled once the grid has closed.
        waitUntil(() -> grid.getVisibility() == View.GONE);
    }

    @Test
    public void effectGridAppliesTappedEffectAndBackClosesIt() {
        MirrorActivity activity = startPreview();

        GridView grid = openEffectGrid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid holds four effects, and the one at index 1 is named "Stretch".
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Stretch", ((TextView) grid.getChildAt(1).findViewById(R.id.effect_name)).getText().toString());
        // Every cell has its preview's height, below the title bar and inside the screen.
        View titleBar = activity.findViewById(R.id.custom_title_bar);
        int[] titleBarAt = new int[2];
        // Window coordinates are used so that the title bar and the cells can be compared in one
        // frame.
        titleBar.getLocationInWindow(titleBarAt);
        for (int i = 0; i < 4; i++) {
            View cell = grid.getChildAt(i);
            int[] cellAt = new int[2];
            cell.getLocationInWindow(cellAt);
            assertTrue(cell.findViewById(R.id.effect_preview).getHeight() > 0);
            assertTrue(cell.findViewById(R.id.effect_name).getBottom() <= cell.getHeight());
            // Each cell must start below the title bar and end inside the root view's height.
            assertTrue(cellAt[1] >= titleBarAt[1] + titleBar.getHeight());
            assertTrue(cellAt[1] + cell.getHeight() <= grid.getRootView().getHeight());
        }
        tapEffect(grid, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_container).getVisibility());
        List<AnalyticsTracker.Record> records = AnalyticsTracker.getInstance(activity).getRecords();
        // Choosing the effect at index 1 must log click_mirror_mode_extrusion as the latest
        // analytics record.
        assertEquals("click_mirror_mode_extrusion", records.get(records.size() - 1).name);

        openEffectGrid(activity);
        // Back closes the grid and shows the preview again, and the activity does not finish.
        activity.onBackPressed();
        waitUntil(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_container).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** A render whose frames each wait for a permit from the test. */
    private static class HeldRender extends BaseRender {
        /**
         * The semaphore starts with no permits, so every onRender call blocks until the test
         * releases one.
         */
        final Semaphore frames = new Semaphore(0);
        /**
         * Counted down when the first frame starts drawing, so the test knows a frame is in
         * progress.
         */
        final CountDownLatch drawing = new CountDownLatch(1);
        /**
         * Written on the render thread and read by the test thread, so it is volatile.
         */
        volatile boolean destroyed;

        @Override
        public boolean onCreated(int width, int height) {
            return false;
        }

        @Override
        public boolean onDestroyed() {
            destroyed = true;
            return false;
        }

        @Override
        public boolean onRender() {
            drawing.countDown();
            frames.acquireUninterruptibly();
            return false;
        }

        @Override
        public boolean onSizeChanged(int width, int height) {
            return false;
        }
    }

    @Test
    public void rendererCoreCallsWaitForTheirOwnWork() throws Exception {
        SurfaceTexture window = new SurfaceTexture(0);
        HeldRender render = new HeldRender();
        RendererCore core = new RendererCore();
        core.setRender(render);
        // A 4x4 window is enough, because HeldRender draws nothing.
        core.init(window, 4, 4);
        core.startup(null);
        // One frame is drawing and a second is queued when another thread asks for the texture.
        core.update();
        render.drawing.await();
        core.update();
        AtomicReference<SurfaceTexture> texture = new AtomicReference<>();
        // getSurfaceTexture runs on its own thread so that the test can see it wait for the render
        // thread.
        Thread caller = new Thread(() -> texture.set(core.getSurfaceTexture()));
        caller.start();
        // Permits are released only once the caller has reached WAITING, so the call is known to
        // be waiting for the frames ahead of it.
        waitUntil(() -> caller.getState() == Thread.State.WAITING);
        render.frames.release();
        // One permit ends the blocked frame. The join with a 500 ms timeout gives the caller a
        // chance to return early without hanging the test.
        caller.join(500);
        // Ten more permits let every remaining frame through, so the final join, which has no
        // timeout, can end.
        render.frames.release(10);
        caller.join();
        assertNotNull(texture.get());
        // The texture returned is not the window passed to init, so the core hands out a texture
        // of its own.
        assertNotSame(window, texture.get());

        // Released while running: the render is stopped and destroyed first.
        core.release();
        // destroyed is already true when release() returns.
        assertTrue(render.destroyed);
    }

    @Test
    public void effectFiltersDrawNothingWithoutInputTexture() {
        // Each filter is built with a null argument and rendered with texture 0 and a null first
        // argument. The test passes as long as nothing throws.
        for (FilterFactory.FilterType type : new FilterFactory.FilterType[] {
                FilterFactory.FilterType.FILTER_TIMETUNNEL, FilterFactory.FilterType.FILTER_XRAY}) {
            Filter filter = FilterFactory.getInstance().getFilter(null, type);
            filter.init();
            filter.render(null, 0, 0, 4, 4);
            filter.release();
        }
    }

    @Test
    public void renderObjectBitmapFollowsItsNewSize() {
        RenderEngine engine = new RenderEngine("test", RenderEngine.RENDER_TYPE_RS);
        RenderObject object = engine.createRenderObject(4, 4);
        // A bitmap is fetched at 4x4 first, so the resize must replace an existing bitmap instead
        // of creating the first one.
        object.getBitmap();
        object.setSize(8, 6);
        Bitmap bitmap = object.getBitmap();
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        engine.release();
    }

    @Test
    public void bitmapMirrorUtilsFlipsRowsOrColumns() {
        // The 2x2 source is laid out as row 0 = RED, GREEN and row 1 = BLUE, WHITE.
        Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        source.setPixel(1, 0, Color.GREEN);
        source.setPixel(0, 1, Color.BLUE);
        source.setPixel(1, 1, Color.WHITE);

        // mirrorSideways swaps the rows: the top row becomes BLUE, WHITE and the bottom row starts
        // with RED.
        Bitmap sideways = BitmapMirrorUtils.mirrorSideways(source);
        assertEquals(Color.BLUE, sideways.getPixel(0, 0));
        assertEquals(Color.WHITE, sideways.getPixel(1, 0));
        assertEquals(Color.RED, sideways.getPixel(0, 1));

        // mirrorUpright swaps the columns: the top row becomes GREEN, RED and the bottom row
        // starts with WHITE.
        Bitmap upright = BitmapMirrorUtils.mirrorUpright(source);
        assertEquals(Color.GREEN, upright.getPixel(0, 0));
        assertEquals(Color.RED, upright.getPixel(1, 0));
        assertEquals(Color.WHITE, upright.getPixel(0, 1));
    }

    @Test
    public void takenPictureIsSavedAndOpensShareScreen() throws Exception {
        BufferedImage shot = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x6 RGB image is encoded with ImageIO to give the shadow camera real JPEG bytes.
        ImageIO.write(shot, "jpg", jpeg);
        ShadowFrontCamera.jpeg = jpeg.toByteArray();
        // A front camera mounted upright, so the shot needs no turn: legacy host graphics turn no pixels.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registering the front camera again under FRONT leaves its orientation at the default 0.
        ShadowCamera.addCameraInfo(FRONT, front);
        // MediaStore on the host: the inserted row's file is written where MediaStore puts it.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The next insert is given id 1, so its URI matches the output stream registered below.
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), () -> {
            // The file path is built from the first insert's relative_path and _display_name under
            // the external storage directory, with its parent directories created.
            ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
            File file = new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + "/" + row.getAsString("_display_name"));
            file.getParentFile().mkdirs();
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                // FileOutputStream's checked exception is wrapped, because the supplier cannot
                // throw a checked exception.
                throw new UncheckedIOException(e);
            }
        });
        MirrorActivity activity = startPreview();
        // The effect at index 3 is chosen before the shot, so the picture is saved with an effect
        // applied.
        tapEffect(openEffectGrid(activity), 3);

        // While storage is reported as removed, the shutter only shows a dialog. Storage is then
        // mounted again for the real shot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.iv_take_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.iv_take_pic).performClick();
        // The shot is finished once the share fragment takes over the container and its preview
        // shows a drawable.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SharePictureFragment);
        ImageView photo = activity.findViewById(R.id.iv_preview_picture);
        waitUntil(() -> photo.getDrawable() != null);

        // Exactly one non-empty .jpg must sit in Pictures/ToolBox/Mirror, the folder that the
        // insert's row pointed to.
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/ToolBox/Mirror");
        File[] files = saved.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }
}
