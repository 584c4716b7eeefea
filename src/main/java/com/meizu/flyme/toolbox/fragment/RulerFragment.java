/*
 * Shows the on-screen ruler with add and clear buttons in a bottom panel. The panel slides out of
 * view and back in as the activity reports toolbar visibility changes. The fragment registers
 * itself with the RulerActivity in onCreateView, and onHide and onShow then drive hidePanel and
 * showPanel. Those two share one animatorSet, so a new animation first cancels the running one. A
 * Handler hides the panel 600 ms after the view is built unless the fragment is paused first, and
 * orientation readings rotate the two buttons.
 */
package com.meizu.flyme.toolbox.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meizu.flyme.toolbox.activity.RulerActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.AnimInterpolators;
import com.meizu.flyme.toolbox.util.OrientationSensor;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.widget.RulerView;
import com.ruiwei.rv.toolbox.R;

import common.theme.context.util.ThemeContextHelper;

public class RulerFragment extends Fragment implements RulerActivity.ToolbarVisibleChangeListener, OrientationSensor.OrientationListener {
    private RulerView rulerView;
    private View addButton;
    private View clearButton;
    private RulerActivity activity;

    private OrientationSensor orientationSensor;
    private LinearLayout bottomPanel;
    /**
     * Created with the fragment, so it binds to the thread constructing it, normally the main
     * thread; onPause clears every message and callback on it.
     */
    private Handler handler = new Handler();

    /**
     * Checks bottomPanel for null because the runnable can fire after onDestroyView has cleared
     * it.
     */
    protected Runnable hidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            if (bottomPanel != null) {
                hidePanel();
            }
        }
    };
    /**
     * The animation currently running on bottomPanel, kept so hidePanel and showPanel can cancel
     * it before starting the opposite one.
     */
    private ViewPropertyAnimatorCompatSet animatorSet;

    protected static final Interpolator hideInterpolator = AnimInterpolators.TRANSLATE_INTERPOLATOR;
    /**
     * Cubic curve with control points (0, 0.33) and (0, 1), so the panel starts fast and eases
     * into place as it slides up.
     */
    protected static final Interpolator showInterpolator = PathInterpolatorCompat.create(0.0f, 0.33f, 0.0f, 1.0f);
    protected static final Interpolator fadeInterpolator = AnimInterpolators.ALPHA;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the protractor item does not
        // appear.
        setHasOptionsMenu(true);
        // The cast requires the host to be a RulerActivity; the field is used later by logEvent,
        // onDestroy and onDestroyView.
        activity = (RulerActivity) getActivity();
        activity.setTitle(R.string.ruler);
        orientationSensor = new OrientationSensor(activity) ;
        // Paired with onPageStop in onDestroy.
        AnalyticsTracker.getInstance(activity.getApplicationContext()).onPageStart("page_ruler");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_switch_angle, menu);
        MenuItem menuItem = menu.findItem(R.id.action_angle);
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        // Colours the whole title, from index 0 to its length, white.
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
        menuItem.setTitle(spannableString);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a context built by ThemeContextHelper from the activity rather than the
        // supplied inflater, so the layout takes that context's theme.
        View view = LayoutInflater.from(ThemeContextHelper.createThemedContext(activity, true, true))
                .inflate(R.layout.fragment_ruler, container, false);
        rulerView = view.findViewById(R.id.rulerView);
        addButton = view.findViewById(R.id.add);
        bottomPanel = view.findViewById(R.id.bottom_panel);
        // With a navigation bar the panel is extended below it
        if (SystemBarUtils.hasNavigationBar()) {
            bottomPanel.setBackgroundColor(-15526626);
            // Bottom padding is 12 dp plus the navigation bar height, e.g. at density 3.0 with a
            // 126 px bar it is 36 + 126 = 162 px, keeping the buttons above the bar.
            bottomPanel.setPadding(0,dpToPx(12),0,dpToPx(12) + SystemBarUtils.getNavigationBarHeight(activity));
        } else {
            bottomPanel.setBackgroundColor(-15592419);
            bottomPanel.setPadding(0,dpToPx(12),0,dpToPx(12));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ruler_plus_click");
                rulerView.reportValue();
            }
        });
        clearButton = view.findViewById(R.id.clear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ruler_clean_click");
                rulerView.onRulerPressed();
            }
        });
        // Registers for the activity's onShow and onHide callbacks.
        activity.addToolbarVisibleChangeListener(this);
        // Starts the auto-hide timer as soon as the view exists.
        scheduleAutoHide();
        return view;
    }

    @Override
    public void onDestroy() {
        AnalyticsTracker.getInstance(activity.getApplicationContext()).onPageStop("page_ruler");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.addToolbarVisibleChangeListener(null);
        // Cleared so hidePanelRunnable and hideListener skip their work once the view is gone.
        bottomPanel = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHide() {
            hidePanel();
        // Moves focus back to the ruler once the panel has started hiding.
        rulerView.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_angle) {
            logEvent("ruler_protractor_click");
            openProtractor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openProtractor() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces this fragment in the container and records the step on the back stack, so Back
        // returns to the ruler; commitAllowingStateLoss lets the commit go through even after
        // state was saved.
        transaction.replace(R.id.fragment_container, new ProtractorFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Drops the pending auto-hide along with anything else posted; onResume does not
            // reschedule it.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the ruler title on every resume, for example when coming back from the back
        // stack.
        if (activity != null) activity.setTitle(R.string.ruler);
    }

    @Override
    public void onShow() {
            showPanel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop; the panel animation listeners also start and stop the same sensor.
        orientationSensor.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        orientationSensor.stop();
    }

    // Hides the bottom panel shortly after the view is shown
    public void scheduleAutoHide() {
        try {
            // Removing first makes repeated calls restart the 600 ms delay instead of queueing
            // several hides.
            handler.removeCallbacks(hidePanelRunnable);
            handler.postDelayed(hidePanelRunnable, 600L);
        } catch (Exception e) {
        }
    }

    @SuppressLint("RestrictedApi")
    public void hidePanel() {
        RulerActivity activity = (RulerActivity) this.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Returns without animating whenever the activity reports it cannot process toolbar and
        // navigation bar changes.
        if (!activity.canProcessToolbarNavigationBar()) {
            return;
        }
        if (animatorSet != null) animatorSet.cancel();

        // Only a visible panel is animated out, so calling hide on a panel that is already GONE
        // does nothing.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            // Slides down by its own height, e.g. 200 px moves it fully below its resting place,
            // while fading to alpha 0 over 250 ms; hideListener sets GONE at the end.
            float translationY = bottomPanel.getHeight();
            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();

            ViewPropertyAnimatorCompat translation = ViewCompat.animate(bottomPanel).translationY(translationY);
            translation.setInterpolator(hideInterpolator);
            set.play(translation);

            ViewPropertyAnimatorCompat alpha = ViewCompat.animate(bottomPanel).alpha(0);
            alpha.setInterpolator(fadeInterpolator);
            set.play(alpha);

            set.setDuration(250);
            set.setListener(hideListener);
            set.start();
            animatorSet = set;
        }
    }


    @SuppressLint("RestrictedApi")
    public void showPanel() {
        RulerActivity activity = (RulerActivity) this.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!activity.canProcessToolbarNavigationBar()) {
            return;
        }
        if (animatorSet != null) animatorSet.cancel();
        // Only a GONE panel is animated in.
        if (bottomPanel.getVisibility() == View.GONE) {

            // Jumps to the hidden offset and alpha 0 first so the slide starts from below, e.g.
            // with height 200 px it moves from translationY 200 to 0 while fading in over 250 ms.
            float translationY = bottomPanel.getHeight();
            ViewCompat.setTranslationY(bottomPanel, translationY);
            ViewCompat.setAlpha(bottomPanel,0);
            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();

            ViewPropertyAnimatorCompat translation = ViewCompat.animate(bottomPanel).translationY(0);
            translation.setInterpolator(showInterpolator);
            set.play(translation);

            ViewPropertyAnimatorCompat alpha = ViewCompat.animate(bottomPanel).alpha(1.0f);
            alpha.setInterpolator(fadeInterpolator);
            set.play(alpha);

            set.setDuration(250);
            set.setListener(showListener);
            set.start();
            animatorSet = set;
        }
    }


    /**
     * When the hide ends, removes the panel from layout and stops orientation updates while it is
     * hidden.
     */
    ViewPropertyAnimatorListener hideListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
            if (orientationSensor != null) orientationSensor.stop();
        }
    };

    /**
     * Makes the GONE panel VISIBLE as the slide begins and restarts the orientation sensor.
     */
    ViewPropertyAnimatorListener showListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(View view) {
            bottomPanel.setVisibility(View.VISIBLE);
            if (orientationSensor != null) orientationSensor.start(RulerFragment.this);
        }

        @Override
        public void onAnimationEnd(View view) {

        }
    };

    protected void logEvent(String eventId) {
        // Uses the activity captured in onCreate, so it relies on onCreate having run.
        AnalyticsTracker.getInstance(activity.getApplication()).onEvent(eventId, "page_ruler", null);
    }

    // Keeps the buttons aligned with the device rotation
    @Override
    public void onOrientationChanged(float pitchAngle, float rollAngle) {
        // Only roll is applied, directly as the view rotation in degrees, and pitch is ignored;
        // the null checks cover readings that arrive before onCreateView.
        if(addButton != null){
            addButton.setRotation(rollAngle);
        }
        if(clearButton != null){
            clearButton.setRotation(rollAngle);
        }
    }


    public int dpToPx(int dp){
        // applyDimension multiplies by display density and the cast truncates, e.g. 12 dp at
        // density 2.75 gives 33 px, and at 1.33 gives 15.96, truncated to 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }
}
