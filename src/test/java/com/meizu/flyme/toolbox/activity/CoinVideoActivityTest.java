/*
 * Drives CoinVideoActivity under Robolectric to check the dice screen. A tap or an accelerometer
 * shake starts a GIF roll that ends with a face on each die and a total. A selector sets how many
 * dice are shown and fades its button out, and the chosen count survives a restart and a recreate.
 * Every test goes through start, which also makes the window visible so the GIFs animate. The
 * helpers then advance the main looper and read the dice back through their drawable resource ids.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class CoinVideoActivityTest {

    /**
     * A face's value is its index here plus one, so dice_four maps to 4; shownSum relies on this
     * order.
     */
    private static final List<Integer> FACES = Arrays.asList(R.drawable.dice_one, R.drawable.dice_two,
            R.drawable.dice_three, R.drawable.dice_four, R.drawable.dice_five, R.drawable.dice_six);
    /**
     * Ids of all six dice views; shownDice and shownSum count only the ones that are shown.
     */
    private static final int[] DICE = {R.id.gifImageView1, R.id.gifImageView2, R.id.gifImageView3,
            R.id.gifImageView4, R.id.gifImageView5, R.id.gifImageView6};

    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added in @Before, so the accelerometer is already registered when start() builds any
        // activity.
        shadowOf(sensorManager()).addSensor(accelerometer);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts the screen and shows its window, as the window manager would (Robolectric leaves
     * windows hidden, and GifDrawable animates only while its view's window is visible).
     */
    private static ActivityController<CoinVideoActivity> start() {
        ActivityController<CoinVideoActivity> controller = Robolectric.buildActivity(CoinVideoActivity.class,
                new Intent().putExtra("start_from_home", true)).setup();
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // idle(0) runs only the tasks already due, such as those posted by the visibility change.
        idle(0);
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the GIF play (its frames are rendered on its own thread) until the total appears. */
    private static TextView playUntilTotal(CoinVideoActivity activity) throws InterruptedException {
        TextView total = activity.findViewById(R.id.totalNum);
        // Real sleeps give the GIF's render thread time to produce frames, and each 20 ms of
        // looper time delivers them. After at most 1000 rounds, about 5 s of wall time and 20 s of
        // looper time, the assert below fails.
        for (int i = 0; i < 1000 && total.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            idle(20);
        }
        assertEquals(View.VISIBLE, total.getVisibility());
        return total;
    }

    /** The sum of the faces shown on the dice that are on screen. */
    private static int shownSum(CoinVideoActivity activity) {
        int sum = 0;
        for (int id : DICE) {
            ImageView die = activity.findViewById(id);
            if (die.isShown()) {
                // A drawable not created from one of FACES gives index -1, so a face of 0, which
                // the next assert rejects.
                int face = FACES.indexOf(shadowOf(die.getDrawable()).getCreatedFromResId()) + 1;
                assertTrue(face >= 1);
                sum += face;
            }
        }
        return sum;
    }

    private static int shownDice(CoinVideoActivity activity) {
        int count = 0;
        for (int id : DICE) {
            count += activity.findViewById(id).isShown() ? 1 : 0;
        }
        return count;
    }

    /** Opens the selector with its button and picks the option for the count. */
    private static void chooseCount(CoinVideoActivity activity, int count) {
        // Each 400 ms idle lets the opening or closing animation of the options finish.
        activity.findViewById(R.id.selector_button).performClick();
        idle(400);
        ViewGroup options = activity.findViewById(R.id.selector_group);
        assertEquals(View.VISIBLE, options.getVisibility());
        // The options are in count order, so a count of 5 clicks child index 4.
        options.getChildAt(count - 1).performClick();
        idle(400);
    }

    @Test
    public void tapPlaysTheGifThenShowsFacesAndTheirTotal() throws Exception {
        CoinVideoActivity activity = start().get();
        assertEquals(3, shownDice(activity));

        activity.findViewById(R.id.dice_container).performClick();
        // Right after the tap every die holds a GifDrawable, hidden dice included, because this
        // loop does not check isShown.
        for (int id : DICE) {
            assertTrue(((ImageView) activity.findViewById(id)).getDrawable() instanceof GifDrawable);
        }

        TextView total = playUntilTotal(activity);
        int sum = shownSum(activity);
        // Three dice showing 1 to 6 each sum to between 3 and 18.
        assertTrue(sum >= 3 && sum <= 18);
        assertEquals("Total: " + sum, total.getText().toString());
    }

    @Test
    public void shakeStartsARoll() throws Exception {
        CoinVideoActivity activity = start().get();
        for (int i = 0; i < 10; i++) {
            // Ten readings with nanosecond timestamps 50 ms apart, spanning 0.45 s, all with the
            // same strong acceleration.
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i * 50_000_000L)
                    .setValues(new float[]{20f, 5f, 9.8f}).build());
        }
        // The roll starts while the events are delivered: the first die already holds a
        // GifDrawable without any looper time.
        assertTrue(((ImageView) activity.findViewById(R.id.gifImageView1)).getDrawable() instanceof GifDrawable);

        TextView total = playUntilTotal(activity);
        assertEquals("Total: " + shownSum(activity), total.getText().toString());
    }

    @Test
    public void selectorChangesTheCountAndLaysOutTheDice() {
        CoinVideoActivity activity = start().get();

        chooseCount(activity, 5);

        assertEquals("5", ((TextView) activity.findViewById(R.id.selector_button)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.selector_group).getVisibility());
        assertEquals(5, shownDice(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.dice_cell_4).getVisibility());
    }

    @Test
    public void rollButtonFadesOutAsTheOptionsOpen() {
        CoinVideoActivity activity = start().get();
        View button = activity.findViewById(R.id.selector_button);
        button.performClick();
        // Choreographer paused: animation frames come only as the clock moves, one per step.
        ShadowChoreographer.setPaused(true);
        float last = button.getAlpha();
        // At most 20 steps of 10 ms each. Alpha must never rise from one frame to the next, and
        // the loop ends once the button is no longer VISIBLE.
        for (int i = 0; i < 20 && button.getVisibility() == View.VISIBLE; i++) {
            idle(10);
            assertTrue(button.getAlpha() <= last);
            last = button.getAlpha();
        }
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void countSurvivesARestart() {
        ActivityController<CoinVideoActivity> first = start();
        chooseCount(first.get(), 1);
        // The first screen is fully destroyed, so the count the second screen shows must come from
        // state kept outside that instance.
        first.pause().stop().destroy();

        ActivityController<CoinVideoActivity> second = start();
        CoinVideoActivity activity = second.get();
        assertEquals("1", ((TextView) activity.findViewById(R.id.selector_button)).getText().toString());
        assertEquals(1, shownDice(activity));

        // Recreated, as on rotation, the screen keeps a single set of dice.
        second.recreate();
        // One child in the container and one fragment show that recreating does not add a second
        // set next to the restored one.
        ViewGroup container = second.get().findViewById(R.id.random_contain);
        assertEquals(1, container.getChildCount());
        assertEquals(1, second.get().getSupportFragmentManager().getFragments().size());
    }
}
