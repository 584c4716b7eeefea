/*
 * Robolectric tests of custom widgets, driven directly and without an activity where none is
 * needed: VerticalSwitch under taps, drags and setStatus, SosCheckBox's accessibility text,
 * IconButton's centring of icon and text, and TurntableView's spin, selection and listeners.
 * Touches are synthetic MotionEvents sent through dispatchTouchEvent. Time moves forward by idling
 * the paused main looper, which also runs animation frames. Some checks follow a draw into the
 * shared 400 by 400 canvas, which runs the view's onDraw.
 */
package com.meizu.flyme.toolbox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatButton;

import com.ruiwei.rv.toolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task due by then,
        // animation callbacks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void verticalSwitchFollowsTapDragAndSetStatus() {
        VerticalSwitch view = new VerticalSwitch(context);
        // At density 1 the knob (179 px) travels from y 3 (on) to 218 (off), where it starts.
        view.layout(0, 0, 123, 400);
        final List<String> events = new ArrayList<>();
        // Starts at -1, outside the range 0 to 1, so the assertion fails if the listener never
        // fired.
        final float[] fraction = {-1};
        view.setOnStatusChangeListener(status -> events.add("status " + status));
        view.setOnFractionChangeListener(f -> fraction[0] = f);
        view.setOnAnimPlayListener(new VerticalSwitch.AnimPlayListener() {
            @Override
            public void onAnimPlayStart() {
                events.add("start");
            }

            @Override
            public void onAnimPlayEnd() {
                events.add("end");
            }
        });

        // A tap low on the track, where the knob rests, turns the switch on; idle(400) lets the
        // snap run to its end.
        touch(view, MotionEvent.ACTION_DOWN, 60, 300);
        touch(view, MotionEvent.ACTION_UP, 60, 300);
        idle(400);
        assertTrue(view.getStatus());
        view.draw(canvas);
        // The fraction is read after a draw: 0 means the knob is at the on end, y 3.
        assertEquals(0f, fraction[0], 0.001f);

        // A drag from y 100 to y 400, past the off end at 218, sets status to false on release,
        // with no idle needed, and the fraction becomes 1.
        touch(view, MotionEvent.ACTION_DOWN, 60, 100);
        touch(view, MotionEvent.ACTION_MOVE, 60, 400);
        touch(view, MotionEvent.ACTION_UP, 60, 400);
        assertFalse(view.getStatus());
        view.draw(canvas);
        assertEquals(1f, fraction[0], 0.001f);

        view.setStatus(true);
        idle(400);
        view.setStatus(true);
        idle(100);
        assertTrue(view.getStatus());
        // Status is reported only on a real change: the repeated setStatus(true) adds "start" and
        // "end" but no status, and the drag reported its status without any "start".
        assertEquals(Arrays.asList("start", "status true", "status false", "start", "status true",
                "start", "end"), events);
    }

    /** Runs the animation frames of the given time, with Choreographer paused: one frame per clock step. */
    private static void animate(long millis) {
        // While paused, Choreographer runs a frame only when the clock moves, so each 10 ms idle
        // is one frame and a snap can be interrupted between frames.
        ShadowChoreographer.setPaused(true);
        for (long t = 0; t < millis; t += 10) {
            idle(10);
        }
    }

    @Test
    public void verticalSwitchSnapGivesWayToANewerSnapOrAFinger() {
        VerticalSwitch view = new VerticalSwitch(context);
        view.layout(0, 0, 123, 400);
        final List<Boolean> statuses = new ArrayList<>();
        view.setOnStatusChangeListener(statuses::add);

        // Turned off again while the snap to on still runs.
        touch(view, MotionEvent.ACTION_DOWN, 60, 300);
        touch(view, MotionEvent.ACTION_UP, 60, 300);
        animate(100);
        view.setStatus(false);
        animate(400);
        assertFalse(view.getStatus());

        // A finger put on the knob while it snaps on holds it there.
        touch(view, MotionEvent.ACTION_DOWN, 60, 300);
        touch(view, MotionEvent.ACTION_UP, 60, 300);
        animate(100);
        touch(view, MotionEvent.ACTION_DOWN, 60, 200);
        animate(400);
        assertFalse(view.getStatus());
        // Empty because the interrupted snaps never finish and the status stays false throughout,
        // so no change is reported.
        assertEquals(new ArrayList<Boolean>(), statuses);
    }

    @Test
    public void sosCheckBoxDescribesItsCheckedState() {
        SosCheckBox box = new SosCheckBox(context);
        // The description is set when an accessibility event is initialized, so a fresh event is
        // sent after each state change before it is read.
        box.onInitializeAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER));
        assertEquals(context.getString(R.string.sos_close_state), box.getContentDescription());

        box.performClick();
        box.onInitializeAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER));
        assertEquals(context.getString(R.string.sos_open_state), box.getContentDescription());
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        box.onInitializeAccessibilityNodeInfo(info);
        assertFalse(info.isCheckable());
    }

    /** Icon left edge, text right edge and the gap between icon and text, as the button lays them out. */
    private static int[] layoutOf(IconButton button, int iconWidth) {
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 400, 100);
        Rect bounds = new Rect();
        String text = button.getText().toString();
        button.getPaint().getTextBounds(text, 0, text.length(), bounds);
        // The text is taken to be centred between the compound paddings, which include the
        // drawables and their padding; textLeft is that centre minus half the measured text width.
        float textCentre = (button.getCompoundPaddingLeft() + 400 - button.getCompoundPaddingRight()) / 2f;
        int textLeft = Math.round(textCentre - bounds.width() / 2f);
        // Index 0 is where the left icon starts, at the left padding; index 2 is textLeft minus
        // that start and the icon width. For example, a 130 px group of a 40 px icon, a 10 px gap
        // and 80 px of text, centred in 400, gives padding 135, textLeft 185, a right edge of 265
        // and a gap of 10.
        return new int[]{button.getPaddingLeft(), textLeft + bounds.width(),
                textLeft - button.getPaddingLeft() - iconWidth};
    }

    @Test
    public void iconButtonCentresTextAndIconsTogether() {
        IconButton button = new IconButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconButtonPadding, "10px").build());
        button.setText("Torch");
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(40, 40);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        int[] layout = layoutOf(button, 40);
        // The left margin equals the space right of the text (400 - 265 = 135 in the example) to
        // within 1 px of rounding, so icon, gap and text are centred as one group.
        assertEquals(400 - layout[1], layout[0], 1);
        assertEquals(10, layout[2], 1);

        button.setIconPadding(20);
        layout = layoutOf(button, 40);
        assertEquals(400 - layout[1], layout[0], 1);
        assertEquals(20, layout[2], 1);

        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, icon, null);
        layoutOf(button, 40);
        // With icons on both sides the padding is balanced, so the text alone sits at the centre.
        assertEquals(button.getPaddingLeft(), button.getPaddingRight());
    }

    @Test
    public void iconButtonMadeInCodeLooksLikeAButton() {
        // The activity supplies a themed context, so the plain AppCompatButton takes the theme's
        // button style and serves as the reference for gravity and minimum height.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCompatButton button = new AppCompatButton(activity);
        IconButton iconButton = new IconButton(activity);
        assertEquals(Gravity.CENTER, button.getGravity());
        assertEquals(button.getGravity(), iconButton.getGravity());
        assertEquals(button.getMinHeight(), iconButton.getMinHeight());
    }

    @Test
    public void turntableSpinsToTheNextLabelAndTellsItsListeners() throws Exception {
        TurntableView wheel = new TurntableView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.levelScrollTextSize, "30px").build());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(wheel);
        wheel.layout(0, 0, 300, 300);
        wheel.setData(Arrays.asList("1", "2", "3", "4"));
        wheel.setSelect(1);
        BlockingQueue<String> selected = new LinkedBlockingQueue<>();
        wheel.setOnSelectChangeListener(select -> selected.add(select
                + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : " elsewhere")));
        wheel.draw(canvas);

        // A swipe to the left spins to the next label; the frame drawn after the spin selects it.
        touch(wheel, MotionEvent.ACTION_DOWN, 200, 50);
        touch(wheel, MotionEvent.ACTION_MOVE, 100, 50);
        touch(wheel, MotionEvent.ACTION_UP, 100, 50);
        // idle(600) lets the spin run; the selection changes only when the next frame is drawn,
        // and idle(0) then runs any work that draw left on the main looper, where the listener is
        // called.
        idle(600);
        wheel.draw(canvas);
        idle(0);
        // poll waits up to five seconds and returns null on timeout, which fails the comparison
        // instead of hanging.
        assertEquals("2 on the UI thread", selected.poll(5, TimeUnit.SECONDS));
        assertEquals(2, wheel.getSelect());
        // No labels leave the items as they were.
        wheel.setData(new ArrayList<String>());
        wheel.draw(canvas);
        assertEquals(2, wheel.getSelect());

        wheel.setData(6);
        wheel.setSelect(5);
        assertEquals(5, wheel.getSelect());

        final List<Float> alphas = new ArrayList<>();
        wheel.setOnAlphaChangeListener(alphas::add);
        wheel.setAlpha(0.5f);
        // setAlpha hands the value to the alpha listener once, exactly as given.
        assertEquals(Arrays.asList(0.5f), alphas);
    }
}
