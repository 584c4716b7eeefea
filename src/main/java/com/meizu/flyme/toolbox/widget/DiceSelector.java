/*
 * Shows a button holding the chosen die value. Tapping it widens a row of numbered options and
 * plays caller-supplied roll animators, and tapping an option records it, notifies the listener
 * and collapses the row back into the button. One shared ValueAnimator drives the options group's
 * width. animateWidth only loads its range and visibility listener, and the AnimatorSet built by
 * startRoll or runSelectAnimation actually plays it. Each set's end callback preloads the opposite
 * direction, so expand and collapse rely on these calls alternating. Clicks are ignored while a
 * set runs, and idle is false from roll start until the collapse after a selection ends.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.ruiwei.rv.toolbox.R;

import java.util.ArrayList;

/**
 * The dice value selector view. It shows a row of options that collapses
 * into a button showing the selected value, and expands again when the
 * button is clicked.
 *
 * @see DiceSelector.OnSelectedListener
 */
public class DiceSelector extends LinearLayout {
    /**
     * Holds the option TextViews; its layout width is animated between selectorHeight and
     * containerWidth.
     */
    private LinearLayout optionsGroup;
    private Button rollButton;
    /**
     * Created by the first animateWidth call and null until then.
     */
    private ValueAnimator widthAnimator = null;
    /**
     * Replaced by a new set for each roll or selection; its started/running state is the busy
     * check for every click path.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ArrayList<ObjectAnimator> rollAnimators = new ArrayList<>();
    private ArrayList<ObjectAnimator> selectAnimators = new ArrayList<>();
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Full width, read once after layout; the options group expands to this.
     */
    private int containerWidth;
    /**
     * Doubles as the collapsed width of the options group and the width left out of the option
     * row.
     */
    private int selectorHeight;
    private int selectedIndex = 0;
    /**
     * False from the start of a roll until the collapse after a selection ends.
     */
    private boolean idle = true;
    private int selectedColor;

    public DiceSelector(Context context) {
        this(context, null);
    }

    public DiceSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiceSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.dice_selector, this);
        optionsGroup = findViewById(R.id.selector_group);
        rollButton = findViewById(R.id.selector_button);
        Resources res = getResources();
        selectorHeight = res.getDimensionPixelSize(R.dimen.dice_selector_height);
        selectedColor = res.getColor(R.color.dice_selected);

        initAnimators();
        // getWidth() is still 0 in the constructor, so sizing is posted to run later on the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                containerWidth = getWidth();
                // E.g. a 700 px wide view with a 100 px selector height leaves 600 px for the
                // options.
                int itemSize = containerWidth - selectorHeight;
                setupSelector(itemSize);
                setupRollButton();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animatorSet.cancel();
    }

    private void setupSelector(int itemSize) {
        int optionsCount = optionsGroup.getChildCount();
        // Integer division: 600 px over 6 options gives 100 px each, and any remainder goes
        // unused. An empty group would divide by zero.
        int itemWidth = itemSize / optionsCount;
        for (int i = 0; i < optionsCount; i++) {
            TextView child = (TextView) optionsGroup.getChildAt(i);
            // Labels come from position, 1 through the child count, replacing any text in the
            // layout.
            child.setText(String.valueOf(i + 1));
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = itemWidth;
            child.setOnClickListener(itemClickListener);
        }
        // One requestLayout on the group applies all the width changes.
        optionsGroup.requestLayout();
    }

    private void initAnimators() {
        showAnimator = ObjectAnimator.ofFloat(rollButton,
                "alpha", 0f, 1.0f);
        showAnimator.setInterpolator(new PathInterpolator(0.12f, 0f, 0.7f, 1.0f));
        showAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the fade-in starts so it can rise from alpha 0.
                rollButton.setVisibility(View.VISIBLE);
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
        showAnimator.setDuration(80);
        // The 240 ms delay plus the 80 ms fade ends with the 320 ms width collapse, so the button
        // appears as the row finishes shrinking.
        showAnimator.setStartDelay(240);

        hideAnimator = ObjectAnimator.ofFloat(rollButton, "alpha", 1.0f, 0f);
        hideAnimator.setInterpolator(new PathInterpolator(0.12f, 0f, 0.7f, 1.0f));
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after the fade, so the hidden button takes no layout space while the row is
                // expanded.
                rollButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setDuration(80);
    }

    private void setupRollButton() {
        rollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while any roll or select set is still running.
                if (animatorSet.isStarted() || animatorSet.isRunning()) {
                    return;
                }
                AnalyticsTracker.getInstance(v.getContext()).trackEvent("randomevent_dice_setting","page_dice",null);
                // Loads the expand range into widthAnimator, which startRoll then plays.
                animateWidth(selectorHeight, containerWidth);
                startRoll();
            }
        });
    }

    /**
     * Add one animator played when an option is selected. When the
     * selection did not change, only the first added animator is played.
     *
     * @param animator The {@link ObjectAnimator} to add.
     */
    public void addSelectAnimator(ObjectAnimator animator) {
        selectAnimators.add(animator);
    }

    /**
     * Add one animator played together with the others when the roll
     * button is clicked.
     *
     * @param animator The {@link ObjectAnimator} to add
     */
    public void addRollAnimator(ObjectAnimator animator) {
        rollAnimators.add(animator);
    }

    /**
     * Set the selected value programmatically. The selected option is
     * highlighted and the others are shown in white.
     *
     * @param selectedValue The selected value to set, starting at 1.
     */
    public void setSelectedValue(int selectedValue) {
        // Uses force so colors and button text refresh even when the value matches the stored
        // index, such as the initial 0; e.g. 3 selects index 2. An index past the last option
        // highlights nothing but still sets the button text.
        updateSelection(selectedValue - 1, true);
    }

    /**
     * Get the dice selector running state.
     *
     * @return Whether the dice selector is idle.
     */
    public boolean isIdle() {
        return idle;
    }

    /**
     * Expand the options and play the roll animators added with
     * {@link #addRollAnimator(ObjectAnimator)}.
     */
    public void startRoll() {
        // Cancels the previous set before it is replaced, stopping any of its leftover children.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        // widthAnimator is created by animateWidth, which the roll-button click calls before this.
        animatorSet.playTogether(widthAnimator, hideAnimator);
        // Add multiple roll animators
        for (ObjectAnimator animator : rollAnimators) {
            // Each single-animator playTogether adds it with no ordering, so every roll animator
            // starts with the set.
            animatorSet.playTogether(animator);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                idle = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only loads the collapse range; the next runSelectAnimation plays it.
                animateWidth(containerWidth, selectorHeight);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Listeners are removed before each cancel, so no visibility or end callbacks fire. Afterward
     * widthAnimator has no width update listener, because animateWidth adds one only on creation,
     * and the show/hide animators no longer toggle visibility. The current AnimatorSet is not
     * canceled here.
     */
    public void cancelAnimations() {
        if (widthAnimator != null) {
            widthAnimator.removeAllListeners();
            widthAnimator.removeAllUpdateListeners();
            widthAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.removeAllUpdateListeners();
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.removeAllUpdateListeners();
            hideAnimator.cancel();
        }
        if (selectAnimators != null && !selectAnimators.isEmpty()) {
            for (ObjectAnimator animator : selectAnimators) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
        }
        if (rollAnimators != null && !rollAnimators.isEmpty()) {
            for (ObjectAnimator animator : rollAnimators) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row must be fully expanded; clicks while it is collapsed or mid-animation are
            // ignored.
            ViewGroup.LayoutParams params = optionsGroup.getLayoutParams();
            if (params.width < containerWidth) {
                return;
            }
            if (animatorSet.isStarted() || animatorSet.isRunning() || optionsGroup == null) {
                return;
            }
            int selected = optionsGroup.indexOfChild(v);
            // The listener is notified even when the same option is clicked again; changed only
            // limits which select animators play.
            boolean changed = selectIndex(selected);
            if (listener != null) {
                listener.onSelected(selected + 1);
            }
            runSelectAnimation(changed);
        }
    };

    private boolean selectIndex(int selected) {
        return updateSelection(selected, false);
    }

    /**
     * Update the selected index. Highlight the selected option and change
     * the roll button text to the selected value.
     *
     * @param selected The index to select.
     * @param force    Whether to update even if the index did not change.
     * @return Whether the selection was updated.
     */
    private boolean updateSelection(int selected, boolean force) {
        // Skips repainting when the index is unchanged, unless forced.
        if (!force && selected == selectedIndex) {
            return false;
        }
        this.selectedIndex = selected;
        int childCount = optionsGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) optionsGroup.getChildAt(i);
            if (selected == i) {
                child.setTextColor(selectedColor);
            } else {
                child.setTextColor(Color.WHITE);
            }
        }
        rollButton.setText(String.valueOf(selected + 1));

        return true;
    }

    /**
     * Notified when an option is clicked.
     *
     * @see OnSelectedListener
     */
    private OnSelectedListener listener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener interface notified when the user clicks an option.
     */
    public interface OnSelectedListener {
        /**
         * Called when an option is clicked.
         *
         * @param selected The selected value, starting at 1.
         */
        public void onSelected(int selected);
    }

    /**
     * Set up the width animation of the options group from one value
     * to another.
     *
     * @param from start value integer
     * @param to   end value integer
     */
    private void animateWidth(final int from, final int to) {
        if (widthAnimator == null) {
            // The update listener is attached only here, on creation; later calls just change the
            // range.
            widthAnimator = ValueAnimator.ofInt(from, to);
            widthAnimator.setDuration(320);
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    if (optionsGroup != null) {
                        ViewGroup.LayoutParams lp = optionsGroup.getLayoutParams();
                        // Each frame writes the width into the group's layout params and lays it
                        // out again.
                        lp.width = value;
                        optionsGroup.requestLayout();
                    }
                }
            });
        } else {
            widthAnimator.setIntValues(from, to);
        }
        // Drops the previous direction's visibility listener; update listeners are untouched.
        widthAnimator.removeAllListeners();
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Expanding shows the group at the start, while collapsing hides it only at the
                // end, so the shrinking row stays visible.
                if (from < to) {
                    optionsGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (from > to) {
                    optionsGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void runSelectAnimation(boolean changed) {
        if (animatorSet.isStarted() || animatorSet.isRunning()) {
            return;
        }
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        // widthAnimator holds the collapse range set by startRoll's end callback, so the row
        // shrinks while the button fades in.
        animatorSet.playTogether(widthAnimator, showAnimator);
        // With changed false only the first select animator plays; with an empty list none does.
        for (int i = 0; i < selectAnimators.size(); i++) {
            animatorSet.playTogether(selectAnimators.get(i));
            if (i == 0 && !changed) {
                break;
            }
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Preloads the expand range for the next roll click, and only now marks the
                // selector idle.
                animateWidth(selectorHeight, containerWidth);
                idle = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
