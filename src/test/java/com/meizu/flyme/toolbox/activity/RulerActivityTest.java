/*
 * Starts RulerActivity on a screen 1200 dp tall and drives its RulerView and protractor dial with
 * synthesized touch events. The ruler's reading is taken from its content description after
 * drawing it into a bitmap, and the angle from the degree TextView. Drag distances use
 * pixelsPerCm, so a drag of round(pixelsPerCm) should move the reading by exactly 1.00 cm. The add
 * and clear buttons act after a delay, so those tests advance the main looper by 500 ms before
 * reading.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.flyme.toolbox.fragment.ProtractorFragment;
import com.meizu.flyme.toolbox.fragment.RulerFragment;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.widget.RulerView;
import com.meizu.flyme.toolbox.widget.ppi.PpiCreator;
import com.ruiwei.rv.toolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * CAMERA is not granted: the protractor asks for it, and the camera stays out of these tests. The
 * screen is made tall enough for the cursor's start (5.2 cm below zero) and a drag of 1 cm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RulerActivityTest {

    private static RulerActivity start() {
        Intent intent = new Intent().putExtra("start_from_home", true);
        RulerActivity activity = Robolectric.buildActivity(RulerActivity.class, intent).setup().get();
        // Runs posted work so the fragment and the ruler are laid out before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Pixels of one centimetre on this screen, from the screen's density as the ruler takes it. */
    private static float pixelsPerCm(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // PPI is taken from the width in pixels, scaled by densityDpi over the device density,
        // then divided by 2.54 cm per inch.
        return PpiCreator.getPpi(metrics.widthPixels) * metrics.densityDpi / DeviceUtils.getDensityDevice() / 2.54f;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event is dispatched synchronously, so it can be recycled straight after.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        // A midpoint move makes the view see two move steps rather than a jump.
        touch(view, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x, toY);
        touch(view, MotionEvent.ACTION_UP, x, toY);
    }

    private static void draw(View view) {
        // Draws into an offscreen bitmap of the view's own size, so the view's drawing code runs
        // without a window.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The reading as the ruler draws it and announces it. */
    private static String reading(View view) {
        draw(view);
        return view.getContentDescription().toString();
    }

    private static RulerView dragOneCentimetre(RulerActivity activity) {
        RulerView ruler = activity.findViewById(R.id.rulerView);
        // The cursor starts at 5.20 cm, and 5.20 / 2.54 = 2.047 shows as 2.05 in.
        assertEquals("5.20 cm 2.05 in", reading(ruler));
        float from = ruler.getHeight() / 2f;
        drag(ruler, ruler.getWidth() / 2f, from, from + Math.round(pixelsPerCm(ruler)));
        return ruler;
    }

    @Test
    public void dragMovesTheCursorAndShowsCentimetresAndInches() {
        RulerView ruler = dragOneCentimetre(start());
        // 5.20 + 1 = 6.20 cm, and 6.20 / 2.54 = 2.44 in.
        assertEquals("6.20 cm 2.44 in", reading(ruler));
    }

    @Test
    public void dragPastZeroStopsAtZeroAndTheNextDragStartsThere() {
        RulerView ruler = start().findViewById(R.id.rulerView);
        float from = ruler.getHeight() / 2f;
        float centimetre = Math.round(pixelsPerCm(ruler));
        // Dragging up 8 cm from 5.20 overshoots zero by 2.8 cm; the reading stops at 0.00. The
        // next 1 cm drag reads 1.00 cm and 0.39 in (1 / 2.54 = 0.394), so it starts from zero.
        drag(ruler, ruler.getWidth() / 2f, from, from - 8 * centimetre);
        assertEquals("0.00 cm 0.00 in", reading(ruler));
        drag(ruler, ruler.getWidth() / 2f, from, from + centimetre);
        assertEquals("1.00 cm 0.39 in", reading(ruler));
    }

    @Test
    public void addCarriesTheReadingOverByMovingZero() {
        RulerActivity activity = start();
        RulerView ruler = activity.findViewById(R.id.rulerView);
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Add with the cursor untouched carries 5.20 over: 10.40 cm, and 10.40 / 2.54 = 4.094
        // gives 4.09 in.
        assertEquals("10.40 cm 4.09 in", reading(ruler));
    }

    @Test
    public void clearPutsZeroAndTheCursorBack() {
        RulerActivity activity = start();
        RulerView ruler = dragOneCentimetre(activity);
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the drag to 6.20, add gives 6.20 + 6.20 = 12.40 cm and 4.88 in; clear then returns
        // the reading to the starting 5.20.
        assertEquals("12.40 cm 4.88 in", reading(ruler));

        activity.findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("5.20 cm 2.05 in", reading(ruler));
    }

    @Test
    public void menuOpensTheProtractorAndBackReturnsToTheRuler() {
        RulerActivity activity = start();
        activity.findViewById(R.id.action_angle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ProtractorFragment);
        assertEquals(activity.getString(R.string.protractor), activity.getTitle().toString());

        // Back pops the protractor, and the title follows the fragment back to the ruler's.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof RulerFragment);
        assertEquals(activity.getString(R.string.ruler), activity.getTitle().toString());
    }

    @Test
    public void needlePositionsGiveTheAngleBetweenThem() {
        RulerActivity activity = start();
        activity.findViewById(R.id.action_angle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dial = activity.findViewById(R.id.dashboardView);
        TextView degree = activity.findViewById(R.id.degreeText);
        // The needles start 90 degrees apart, at 45 and 135 degrees.
        assertEquals("90.0\u00b0", degree.getText().toString());

        // The dial's centre sits at the left edge, (80, h/2) with the view's default radii; 0 degrees points up.
        int cx = 80;
        int cy = dial.getHeight() / 2;
        // Integer division sets the needle length to three fifths of the half height; for example,
        // cy = 600 gives 360. knob = needle·√0.5 places the tips at 45° and 135°, measured
        // clockwise from up.
        int needle = (cy * 3 / 5);
        float knob = (float) (needle * Math.sqrt(0.5));
        // First needle from 45 degrees to straight up (0): 135 degrees from the second needle at 135.
        drag(dial, cx + knob, cy - knob, cx, cy - needle);
        draw(dial);
        assertEquals("135.0\u00b0", degree.getText().toString());
        // Second needle from 135 degrees to level (90).
        drag(dial, cx + knob, cy + knob, cx + needle, cy);
        draw(dial);
        // Moving the second needle from 135 to 90 brings the angle to 90 − 0 = 90.0 degrees.
        assertEquals("90.0\u00b0", degree.getText().toString());
    }

    /**
     * Variant with both coordinates free and no midpoint move, used for the dial's diagonal drags.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
