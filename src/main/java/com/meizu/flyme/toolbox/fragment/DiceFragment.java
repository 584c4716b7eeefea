/*
 * Shows one to six dice and rolls them when the user shakes the device or taps the dice area. The
 * dice count comes from preferences in onCreate and is saved back in onDestroy; in between, the
 * selector listener changes it and showDiceCells lays out that many cells. A roll runs in three
 * steps: startRoll swaps every image to a GIF and restarts it, the first GIF's completion callback
 * calls showResult, and showResult draws random faces and the total. The fields rollEnabled and
 * rolling, and the container's click listener, gate when a new roll may start. Shake detection
 * runs only while the fragment is visible, and a shake is ignored while the fragment is paused.
 */
package com.meizu.flyme.toolbox.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meizu.flyme.toolbox.activity.CoinVideoActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.PreferenceUtils;
import com.meizu.flyme.toolbox.util.ShakeDetector;
import com.meizu.flyme.toolbox.widget.DiceSelector;
import com.ruiwei.rv.toolbox.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.FixGifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class DiceFragment extends Fragment {

    /**
     * Inflated in onCreateView; findView looks every child up here, so no view lookup may run
     * before onCreateView.
     */
    private View rootView;
    private View diceContainer;
    /**
     * Set by a cast in onAttach, so the host must be a CoinVideoActivity or attaching throws
     * ClassCastException.
     */
    private CoinVideoActivity activity;
    private View totalNumView;
    private TextView totalNumText;
    /**
     * Image slots N pair with cells N; showDiceCells and showResult must agree on which slots a
     * given count uses.
     */
    private FixGifImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6;
    private TextView tipsText;
    private DiceSelector diceSelector;
    private View diceCell2, diceCell3, diceCell4, diceCell5, diceCell6;
    /**
     * Six separate decodes of the same GIF, one per image slot, so each slot can run and be reset
     * on its own.
     */
    private GifDrawable diceDrawable1, diceDrawable2, diceDrawable3, diceDrawable4, diceDrawable5, diceDrawable6;
    private View middleRow, bottomRow;
    private SensorManager sensorManager;

    /**
     * False from startRoll until the first GIF finishes; while false, isReadyToShake refuses both
     * shakes and taps.
     */
    boolean rollEnabled = true;
    /**
     * Number of dice shown, expected to be 1 to 6; showDiceCells and showResult do nothing for
     * other values.
     */
    private int diceCount = 3;

    private Random random = new Random();
    private ShakeDetector shakeDetector;
    /**
     * Starts true so that onAttach starts shake detection even if setUserVisibleHint is never
     * called.
     */
    private boolean visibleToUser = true;
    /**
     * Set by startRoll and checked by the GIF completion callback; nothing here sets it back to
     * false.
     */
    private boolean rolling = false;
    /**
     * Set by onPause and cleared by onResume; onShake ignores shakes while it is true.
     */
    private boolean paused = false;
    private View overlayView;

    /**
     * Indexed by face value minus one, so a roll of 4 selects the fourth entry.
     */
    private static final int[] DICE_FACE_IDS = {
            R.drawable.dice_one,
            R.drawable.dice_two,
            R.drawable.dice_three,
            R.drawable.dice_four,
            R.drawable.dice_five,
            R.drawable.dice_six
    };

    /**
     * Reads the saved count from preferences under the same key that saveDiceCount writes, with 3
     * as the default.
     */
    private int getDiceCount() {
        return PreferenceUtils.getInt(getActivity(), "dice_count", 3);
    }

    /**
     * Starts a roll. It hides the old total, blocks new rolls and detaches the container click
     * listener so taps are ignored until the first GIF completes. It then puts each GIF on its
     * image and resets it to the first frame so the roll animation plays again.
     */
    private void startRoll() {
        rolling = true;
        totalNumView.setVisibility(View.GONE);
        rollEnabled = false;

        Map<String, String> par = new HashMap<>();
        par.put("number", String.valueOf(diceCount));
        AnalyticsTracker.getInstance(getActivity()).trackEvent("randomevent_dice_start", "page_dice", par, true);
        // Re-attached by the GIF completion callback; until then, taps on the container do
        // nothing.
        diceContainer.setOnClickListener(null);

        diceImage1.setImageDrawable(diceDrawable1);
        diceImage2.setImageDrawable(diceDrawable2);
        diceImage3.setImageDrawable(diceDrawable3);
        diceImage4.setImageDrawable(diceDrawable4);
        diceImage5.setImageDrawable(diceDrawable5);
        diceImage6.setImageDrawable(diceDrawable6);

        // All six GIFs restart together, and only the first one has a completion listener, so its
        // end stands in for all of them.
        diceDrawable1.reset();
        diceDrawable2.reset();
        diceDrawable3.reset();
        diceDrawable4.reset();
        diceDrawable5.reset();
        diceDrawable6.reset();
    }

    /**
     * Called only from onDestroy, so a count chosen in the selector is lost if the fragment is
     * never destroyed normally.
     */
    private void saveDiceCount() {
        PreferenceUtils.putInt(getActivity(), "dice_count", diceCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shake detection starts here because the sensor service needs a Context, which is first
        // available in this callback.
        activity = (CoinVideoActivity) getActivity();
        shakeDetector = new ShakeDetector(shakeListener);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (visibleToUser) {
            shakeDetector.start(sensorManager);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before onCreateView so that initViews lays out and selects the saved count.
        diceCount = getDiceCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dice, container, false);
        initViews();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Stops sensor callbacks before the drawables they could reach are recycled.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        super.onDestroy();
        saveDiceCount();
        // Recycling frees each GIF's native frame buffer; the isRecycled check and the nulling
        // keep a second call from recycling twice.
        if (diceDrawable1 != null && !diceDrawable1.isRecycled()) {
            diceDrawable1.recycle();
            diceDrawable1 = null;
        }

        if (diceDrawable2 != null && !diceDrawable2.isRecycled()) {
            diceDrawable2.recycle();
            diceDrawable2 = null;
        }

        if (diceDrawable3 != null && !diceDrawable3.isRecycled()) {
            diceDrawable3.recycle();
            diceDrawable3 = null;
        }

        if (diceDrawable4 != null && !diceDrawable4.isRecycled()) {
            diceDrawable4.recycle();
            diceDrawable4 = null;
        }

        if (diceDrawable5 != null && !diceDrawable5.isRecycled()) {
            diceDrawable5.recycle();
            diceDrawable5 = null;
        }

        if (diceDrawable6 != null && !diceDrawable6.isRecycled()) {
            diceDrawable6.recycle();
            diceDrawable6 = null;
        }

        if (diceSelector != null) {
            diceSelector.cancelAnimations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            AnalyticsTracker.getInstance(getActivity()).trackEvent("randomevent_dice_click", "page_dice", null);
        }
        if (shakeDetector != null) {
            if (isVisibleToUser) {
                shakeDetector.start(sensorManager);
            } else {
                shakeDetector.stop();
            }
        }
    }

    private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {
            // A shake starts a roll only when no roll is running, the selector is idle and the
            // fragment is resumed.
            if (isReadyToShake() && !paused) {
                Map<String, String> par = new HashMap<>();
                par.put("number", String.valueOf(diceCount));
                AnalyticsTracker.getInstance(getActivity()).trackEvent("randomevent_dice_shake", "page_dice", par, true);
                startRoll();
            }
        }
    };

    /**
     * Makes the cells match the dice count. For example, 2 shows cells 1 and 3, 3 shows cells 1, 3
     * and 4, and 5 shows cells 1, 2, 3, 5 and 6 with cell 4 hidden. Cells 5 and 6 are only set
     * when the bottom row is shown. Counts outside 1 to 6 leave the layout unchanged.
     */
    private void showDiceCells(int count) {
        switch (count) {
            case 1:
                middleRow.setVisibility(View.GONE);
                bottomRow.setVisibility(View.GONE);
                diceCell2.setVisibility(View.GONE);
                break;
            case 2:
                middleRow.setVisibility(View.VISIBLE);
                bottomRow.setVisibility(View.GONE);
                diceCell2.setVisibility(View.GONE);
                diceCell3.setVisibility(View.VISIBLE);
                diceCell4.setVisibility(View.GONE);
                break;
            case 3:
                middleRow.setVisibility(View.VISIBLE);
                bottomRow.setVisibility(View.GONE);
                diceCell2.setVisibility(View.GONE);
                diceCell3.setVisibility(View.VISIBLE);
                diceCell4.setVisibility(View.VISIBLE);
                break;
            case 4:
                middleRow.setVisibility(View.VISIBLE);
                bottomRow.setVisibility(View.GONE);
                diceCell2.setVisibility(View.VISIBLE);
                diceCell3.setVisibility(View.VISIBLE);
                diceCell4.setVisibility(View.VISIBLE);
                break;
            case 5:
                middleRow.setVisibility(View.VISIBLE);
                bottomRow.setVisibility(View.VISIBLE);
                diceCell2.setVisibility(View.VISIBLE);
                diceCell3.setVisibility(View.VISIBLE);
                diceCell4.setVisibility(View.GONE);
                diceCell5.setVisibility(View.VISIBLE);
                diceCell6.setVisibility(View.VISIBLE);
                break;
            case 6:
                middleRow.setVisibility(View.VISIBLE);
                bottomRow.setVisibility(View.VISIBLE);
                diceCell2.setVisibility(View.VISIBLE);
                diceCell3.setVisibility(View.VISIBLE);
                diceCell4.setVisibility(View.VISIBLE);
                diceCell5.setVisibility(View.VISIBLE);
                diceCell6.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Records the new count and hides the stale total; the cells are re-laid out later by the
     * overlay fade-out listener in setupAnimations.
     */
    private DiceSelector.OnSelectedListener selectorListener = new DiceSelector.OnSelectedListener() {
        @Override
        public void onSelected(int value) {
            Map<String, String> par = new HashMap<>();
            par.put("number", "" + value);
            AnalyticsTracker.getInstance(getActivity()).trackEvent("randomevent_dice_number", "page_dice", par, true);
            totalNumView.setVisibility(View.GONE);
            diceCount = value;
        }
    };

    /**
     * Scales the GIF to the screen density relative to 3.0. At density 3.0 the factor is 1, so a
     * 300-pixel GIF stays 300 pixels; at density 2.0 it is 0.667, giving 200 pixels.
     */
    private float getDiceScale() {
        return getResources().getDisplayMetrics().density / 3;
    }

    /**
     * nextInt(6) yields 0 to 5, which the modulo leaves unchanged, and adding 1 gives a face from
     * 1 to 6. For example, 4 becomes 5.
     */
    private int rollDie() {
        return random.nextInt(6) % 6 + 1;
    }

    /**
     * Hooks the tips text and the overlay into the selector's animations. Tips fade out over 160
     * ms when the roll animation runs and fade back in after a 160 ms delay when a value is
     * selected. The overlay fades in over the first 160 ms, then fades out starting at 160 ms.
     */
    private void setupAnimations() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tipsText, "alpha", 1f, 0f);
        fadeOut.setDuration(160);
        fadeOut.setInterpolator(new PathInterpolator(0.16f, 0.0f, 0.2f, 1));
        diceSelector.addRollAnimator(fadeOut);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tipsText, "alpha", 0f, 1f);
        fadeIn.setDuration(160);
        fadeIn.setStartDelay(160);
        fadeIn.setInterpolator(new PathInterpolator(0.16f, 0.0f, 0.2f, 1));
        diceSelector.addSelectAnimator(fadeIn);

        ObjectAnimator overlay = ObjectAnimator.ofFloat(overlayView, "alpha", 0f, 1f);
        overlay.setDuration(160);
        diceSelector.addSelectAnimator(overlay);

        ObjectAnimator overlayFadeOut = ObjectAnimator.ofFloat(overlayView, "alpha", 1f, 0f);
        overlayFadeOut.setDuration(160);
        overlayFadeOut.setStartDelay(160);
        overlayFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The cell layout changes when the overlay fade-out begins, right after its 160 ms
                // delay. If the selector starts its select animators together, the overlay is
                // fully opaque at that moment, so the switch happens behind it.
                showDiceCells(diceCount);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        diceSelector.addSelectAnimator(overlayFadeOut);
    }

    /**
     * For Chinese the number sits in its own text view inside a container, with a separate unit
     * label. Any other language uses one text view as both the container and the text, so
     * showTotal can set visibility on totalNumView in either case.
     */
    private void initTotalViews() {
        if (isChineseLocale(false)) {
            totalNumText = findView(R.id.totalNumber);
            totalNumView = findView(R.id.totalNumChinese);
            TextView textView = findView(R.id.point);
            // Chinese outside mainland China gets the traditional-script unit label; zh-CN keeps
            // the layout's label.
            if (!isChineseLocale(true)) {
                textView.setText(" 點");
            }
        } else {
            totalNumText = findView(R.id.totalNum);
            totalNumView = totalNumText;
        }
    }

    private void initViews() {
        diceContainer = findView(R.id.dice_container);
        middleRow = findView(R.id.row_middle);
        bottomRow = findView(R.id.row_bottom);
        View diceCell1 = findView(R.id.dice_cell_1);
        diceCell2 = findView(R.id.dice_cell_2);
        diceCell3 = findView(R.id.dice_cell_3);
        diceCell4 = findView(R.id.dice_cell_4);
        diceCell5 = findView(R.id.dice_cell_5);
        diceCell6 = findView(R.id.dice_cell_6);
        diceImage1 = findView(R.id.gifImageView1);
        diceImage2 = findView(R.id.gifImageView2);
        diceImage3 = findView(R.id.gifImageView3);
        diceImage4 = findView(R.id.gifImageView4);
        diceImage5 = findView(R.id.gifImageView5);
        diceImage6 = findView(R.id.gifImageView6);
        initTotalViews();
        showDiceCells(diceCount);

        // A tap on this view either completes a busy selector or, when the selector is idle, hands
        // the tap to the activity's toolbar handling.
        View touchView = findView(R.id.touch_view);
        touchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (diceSelector != null && !diceSelector.isIdle()) {
                    diceSelector.runSelectAnimation(false);
                } else {
                    activity.processToolbar();
                }
            }
        });

        // Every GIF must decode here: diceDrawable1 is dereferenced just below, and the others are
        // dereferenced in startRoll.
        diceDrawable1 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        diceDrawable2 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        diceDrawable3 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        diceDrawable4 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        diceDrawable5 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        diceDrawable6 = loadGifDrawable(getResources(), R.drawable.anim_dice);
        float diceScale = getDiceScale();
        // For example, a 300 by 300 GIF at scale 0.667 gives image views of 200 by 200, after
        // truncation by the int cast.
        int diceWidth = (int) (diceScale * diceDrawable1.getIntrinsicWidth());
        int diceHeight = (int) (diceScale * diceDrawable1.getIntrinsicHeight());
        setViewSize(diceImage1, diceWidth, diceHeight);
        setViewSize(diceImage2, diceWidth, diceHeight);
        setViewSize(diceImage3, diceWidth, diceHeight);
        setViewSize(diceImage4, diceWidth, diceHeight);
        setViewSize(diceImage5, diceWidth, diceHeight);
        setViewSize(diceImage6, diceWidth, diceHeight);

        diceDrawable1.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                // Guards against completions that arrive before any roll has started.
                if (!rolling) {
                    return;
                }
                // The faces are chosen only when the animation ends, from the count at that
                // moment.
                showResult(diceCount);
                AnalyticsTracker.getInstance(getActivity()).trackEvent("randomevent_dice_end", "page_dice", null);
                diceContainer.setOnClickListener(clickListener);
                rollEnabled = true;
            }
        });

        // Before the first roll every slot shows face one, as a static resource.
        diceImage1.setImageResource(R.drawable.dice_one);
        diceImage2.setImageResource(R.drawable.dice_one);
        diceImage3.setImageResource(R.drawable.dice_one);
        diceImage4.setImageResource(R.drawable.dice_one);
        diceImage5.setImageResource(R.drawable.dice_one);
        diceImage6.setImageResource(R.drawable.dice_one);
        diceContainer.setOnClickListener(clickListener);

        tipsText = findView(R.id.tips);
        diceSelector = findView(R.id.selector);
        diceSelector.setSelectedValue(diceCount);
        diceSelector.setOnSelectedListener(selectorListener);

        overlayView = findView(R.id.overlay);

        setupAnimations();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isReadyToShake()) {
                startRoll();
            } else if (diceSelector != null && !diceSelector.isIdle()) {
                diceSelector.runSelectAnimation(false);
            }
        }
    };

    /**
     * Decodes a GIF from a raw resource stream. It logs and returns null if the resource is
     * missing or unreadable. It reads through getContext() rather than the resources argument, so
     * it needs an attached fragment.
     */
    private GifDrawable loadGifDrawable(Resources resources, int gifId) {
        try {
            InputStream is = getContext().getResources().openRawResource(gifId);
            return new GifDrawable(is);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e("DiceFragment", "get gif drawable failed", e);
            return null;
        }
    }

    /**
     * Rolls one die per requested count and sums them. Each face goes to the slots that
     * showDiceCells shows for that count; for example, with 3 dice, results 2, 5 and 1 go to slots
     * 1, 3 and 4, and the total is 8. Unused slots are set back to face one so they show a face
     * when a later count reveals them. A count outside 1 to 6 still shows the sum but changes no
     * images.
     */
    private void showResult(int diceCount) {
        int[] result = new int[diceCount];
        int totalNum = 0;
        for (int i = 0; i < result.length; i++) {
            result[i] = rollDie();
            totalNum += result[i];
        }
        switch (diceCount) {
            case 1:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage2.setImageResource(R.drawable.dice_one);
                diceImage3.setImageResource(R.drawable.dice_one);
                diceImage4.setImageResource(R.drawable.dice_one);
                diceImage5.setImageResource(R.drawable.dice_one);
                diceImage6.setImageResource(R.drawable.dice_one);
                break;
            case 2:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage3.setImageResource(DICE_FACE_IDS[result[1] - 1]);
                diceImage2.setImageResource(R.drawable.dice_one);
                diceImage4.setImageResource(R.drawable.dice_one);
                diceImage5.setImageResource(R.drawable.dice_one);
                diceImage6.setImageResource(R.drawable.dice_one);
                break;
            case 3:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage3.setImageResource(DICE_FACE_IDS[result[1] - 1]);
                diceImage4.setImageResource(DICE_FACE_IDS[result[2] - 1]);
                diceImage2.setImageResource(R.drawable.dice_one);
                diceImage5.setImageResource(R.drawable.dice_one);
                diceImage6.setImageResource(R.drawable.dice_one);
                break;
            case 4:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage2.setImageResource(DICE_FACE_IDS[result[1] - 1]);
                diceImage3.setImageResource(DICE_FACE_IDS[result[2] - 1]);
                diceImage4.setImageResource(DICE_FACE_IDS[result[3] - 1]);
                diceImage5.setImageResource(R.drawable.dice_one);
                diceImage6.setImageResource(R.drawable.dice_one);
                break;
            case 5:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage2.setImageResource(DICE_FACE_IDS[result[1] - 1]);
                diceImage3.setImageResource(DICE_FACE_IDS[result[2] - 1]);
                diceImage5.setImageResource(DICE_FACE_IDS[result[3] - 1]);
                diceImage6.setImageResource(DICE_FACE_IDS[result[4] - 1]);
                diceImage4.setImageResource(R.drawable.dice_one);
                break;
            case 6:
                diceImage1.setImageResource(DICE_FACE_IDS[result[0] - 1]);
                diceImage2.setImageResource(DICE_FACE_IDS[result[1] - 1]);
                diceImage3.setImageResource(DICE_FACE_IDS[result[2] - 1]);
                diceImage4.setImageResource(DICE_FACE_IDS[result[3] - 1]);
                diceImage5.setImageResource(DICE_FACE_IDS[result[4] - 1]);
                diceImage6.setImageResource(DICE_FACE_IDS[result[5] - 1]);
                break;
            default:
                break;
        }
        // Made visible before the text is set; startRoll and the selector listener hide it again.
        totalNumView.setVisibility(View.VISIBLE);
        showTotal(totalNum);
    }

    private void showTotal(int totalNumber) {
        // The total is skipped if the activity is gone or finishing, which can happen when a GIF
        // completes during teardown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isChineseLocale(false)) {
            totalNumText.setText(String.valueOf(totalNumber));
            // Chinese layouts already hold the unit in a separate label, so only the number is
            // set; the spoken text adds the wording around it.
            activity.sendAccessibilityEvent(totalNumView, AccessibilityEvent.TYPE_VIEW_SELECTED, "共" + totalNumber + "点");
        } else {
            // For other languages the whole phrase is one string: the rolls resource followed by
            // the sum, so a total of 11 appends "11".
            String text = activity.getString(R.string.rolls) + totalNumber;
            totalNumText.setText(text);
            activity.sendAccessibilityEvent(totalNumView, AccessibilityEvent.TYPE_VIEW_SELECTED, text);
        }
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast; a
     * wrong type fails only at the assignment.
     */
    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }


    /**
     * Changes the existing layout params in place, so the view must already have params from
     * inflation; requestLayout applies the new size.
     */
    private void setViewSize(View view, int w, int h) {
        view.getLayoutParams().width = w;
        view.getLayoutParams().height = h;
        view.requestLayout();
    }

    /**
     * True when the default locale's language is Chinese. With checkCountry set, the country must
     * also be mainland China, so zh-TW passes only the first form.
     */
    public static boolean isChineseLocale(boolean checkCountry) {
        Locale locale = Locale.getDefault();
        return TextUtils.equals(locale.getLanguage(), Locale.PRC.getLanguage()) &&
                (!checkCountry || TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry()));
    }

    /**
     * Shared by taps and shakes: a roll may start only when none is running and the selector is
     * present and idle.
     */
    private boolean isReadyToShake() {
        return rollEnabled && diceSelector != null && diceSelector.isIdle();
    }
}
