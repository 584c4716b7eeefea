/*
 * Base activity for the tool screens. It installs a shared layout holding a toolbar and a content
 * frame, sends each subclass setContentView or addContentView into that frame, and forwards
 * lifecycle steps to the onChild hooks only while mHasPermission is set. That flag is read before
 * super.onCreate; when it is false, onCreate opens ToolBoxActivity and finishes without calling
 * onChildCreate. A touch that no view consumed and that stayed within the touch slop calls
 * handleContentTouch. processToolbar toggles the toolbar with a slide-and-fade animation, and
 * mAnimation holds the running animation so that a new one cancels it first.
 */
package com.meizu.flyme.toolbox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.AnimInterpolators;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.NavigationBarWrapper;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.reflect.ReflectHelper;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.Toolbar;

public abstract class FuncBaseActivity extends AppCompatActivity {

    public static final Interpolator INTERPOLATOR_TRANSLATION_HIDE = AnimInterpolators.TRANSLATION_HIDE;

    /**
     * The cubic Bezier control points (0, 0.33) and (0, 1) give a steep start that eases into the
     * final position.
     */
    public static final Interpolator INTERPOLATOR_TRANSLATION_SHOW = PathInterpolatorCompat.create(0.00f, 0.33f, 0.00f, 1f);
    public static final Interpolator INTERPOLATOR_ALPHA = AnimInterpolators.ALPHA;
    public static final int TOOLBAR_ANIMATION_DURATION = 250;

    /**
     * Evaluated per instance, so log lines carry the concrete subclass name, for example
     * DecibelLevelActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    private boolean mIsAccessibilityEnable = false;
    protected boolean mHasPermission = false;
    /**
     * Set by onSaveInstanceState and cleared only in onResume when permission is held; while it is
     * set, onBackPressed does nothing.
     */
    private boolean hasSaveInstanceState = false;
    protected String mPageName;
    /**
     * Stays null until onCreate runs, and isWindowMode returns false while it is null.
     */
    private ActivityManager mActivityManager = null;

    private FrameLayout mBaseContent;
    private Toolbar mToolbar;

    /**
     * The current toolbar animation. The show listener clears it when the animation ends, the hide
     * path leaves it set, and each later show or hide cancels it before starting.
     */
    private ViewPropertyAnimatorCompatSet mAnimation;

    /**
     * Sets GONE only after the slide-out ends, so the toolbar stays drawn while it moves;
     * showToolbar then treats GONE as hidden.
     */
    final ViewPropertyAnimatorListener mHideListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            mToolbar.setVisibility(View.GONE);
        }
    };

    /**
     * Makes the toolbar visible as soon as the slide-in starts, because showToolbar begins from
     * GONE.
     */
    final ViewPropertyAnimatorListener mShowListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            mAnimation = null;
        }

        @Override
        public void onAnimationStart(View view) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    };

    private static final String START_FROM_HOME = "start_from_home";
    private static final String TOOLBOX_PERMISSION = "toolbox_permission";
    private static final String TOOLBOX_SHARED_PREFS = "toolbox_shared_prefs";

    /**
     * The down position and the move flag form a tap detector in dispatchTouchEvent, and
     * mTouchSlop is filled in onCreate from ViewConfiguration.
     */
    private float mTouchX;
    private float mTouchY;
    private int mTouchSlop;
    private boolean mHadMoved;

    /**
     * Can be posted to a Handler so the toolbar and system UI hide after a delay.
     */
    protected Runnable mAutoHideControlPanels = new Runnable() {
        @Override
        public void run() {
            hideToolbarAndSystemUi();
        }
    };

    private void initToolbar() {
        mToolbar = findViewById(R.id.base_toolbar);
        // A layout without base_toolbar leaves mToolbar null, and processToolbar checks for that.
        if (mToolbar == null) {
            return;
        }

        try {
            // Pushes the toolbar below the status bar by its height. The cast requires a
            // FrameLayout parent; any exception is printed and the default margin is kept.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            layoutParams.topMargin = NavigationBarWrapper.getStatusBarHeight(this);
            mToolbar.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The action bar is present here because setSupportActionBar has just installed the
        // toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_toolbox);

    }

    /**
     * Re-reads the status bar height before each animation and sets new layout params only when
     * the margin changed, which avoids a needless relayout.
     */
    private void reInitToolbarTop() {
        try {
            int topInset = NavigationBarWrapper.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            if (topInset != layoutParams.topMargin){
                layoutParams.topMargin = topInset;
                mToolbar.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNavigationBar() {
        if (SystemBarUtils.isNavigationBarVisible(this)) {
            Window window = getWindow();
            if (window != null) {
                DeviceUtils.setNavBarColor(window, 0);
            }
        }
    }

    /**
     * Calling super.setContentView(int)
     *
     * @param resId
     */
    private void superSetContentView(@LayoutRes int resId) {
        // Lets onCreate install the base layout through the inherited setContentView, bypassing
        // this class's override, which would inflate into mBaseContent.
        super.setContentView(resId);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Before onCreate finds base_content, the view is dropped without error.
        if (mBaseContent != null) {
            mBaseContent.addView(view, params);
        }
    }

    public void buildUsageStats(String eventType) {
        buildUsageStats(eventType, null);
    }

    public abstract String getClassName();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first because its result decides whether the gesture counts as a
        // content tap. When canProcessToolbarNavigationBar is false, no tracking is done.
        final boolean handled = super.dispatchTouchEvent(ev);
        if (!canProcessToolbarNavigationBar()) {
            return handled;
        }
        final int action = ev.getActionMasked();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mTouchX = x;
                mTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Counts as a tap only if no view consumed the touch and the finger never left the
                // slop box; the flag is reset for the next gesture.
                if (!handled) {
                    if (!mHadMoved) {
                        handleContentTouch();
                    }
                }
                mHadMoved = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Each axis is tested separately against the slop. With a slop of 8 px and a down
                // event at (100,100), a move to (105,103) still allows a tap, while a move to
                // (110,100) sets mHadMoved.
                if ((Math.abs(x - mTouchX) > mTouchSlop) || (Math.abs(y - mTouchY) > mTouchSlop)) {
                    mHadMoved = true;
                    return handled;
                }
                break;
            }
        }
        return handled;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * A hook for subclasses; the base version only reports whether toolbar handling is allowed,
     * and dispatchTouchEvent ignores its result.
     */
    protected boolean handleContentTouch() {
        if (!canProcessToolbarNavigationBar()) {
            return false;
        }
        return true;

    }

    @SuppressLint("RestrictedApi")
    public void hideToolbar() {
        if (!canProcessToolbarNavigationBar()) return;
        if (mAnimation != null) {
            mAnimation.cancel();
        }

        // Animates only from VISIBLE, otherwise it just cancels. A 144 px toolbar slides to
        // translationY -144 while fading to alpha 0 over 250 ms.
        if (mToolbar.getVisibility() == View.VISIBLE) {
            reInitToolbarTop();
            float y = -mToolbar.getHeight();
            final ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat animatorToolsTop = ViewCompat.animate(mToolbar).translationY(y);
            animatorToolsTop.setInterpolator(INTERPOLATOR_TRANSLATION_HIDE);
            animatorSet.play(animatorToolsTop);


            ViewPropertyAnimatorCompat animatorToolsAlpha = ViewCompat.animate(mToolbar).alpha(0.0f);
            animatorToolsAlpha.setInterpolator(INTERPOLATOR_ALPHA);
            animatorSet.play(animatorToolsAlpha);
            animatorSet.setDuration(TOOLBAR_ANIMATION_DURATION);

            animatorSet.setListener(mHideListener);
            animatorSet.start();
            mAnimation = animatorSet;

        }

    }

    protected void hideToolbarAndSystemUi() {
        if (!canProcessToolbarNavigationBar()) return;
        // The SystemBarUtils immersive call is skipped in window mode, but the toolbar still
        // hides.
        if (!isWindowMode()) {
            SystemBarUtils.setImmersiveMode(getWindow(), false);
        }
        hideToolbar();
    }

    public boolean isWindowMode() {
        boolean isWindowsMode = false;
        try {
            if (mActivityManager == null) {
                return false;
            }
            // Calls isWindowMode(Activity) on ActivityManager by reflection. Any failure,
            // including a missing method or a null result failing to unbox, leaves the answer
            // false.
            isWindowsMode = (Boolean) ReflectHelper.invoke(mActivityManager,
                    "isWindowMode",
                    new Class[]{Activity.class},
                    new Object[]{this});
        } catch (Exception e) {
            // do nothing
        }
        return isWindowsMode;
    }

    @Override
    public void onBackPressed() {
        if (hasSaveInstanceState) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and before any hook runs, because every onChild dispatch in
        // this class depends on it.
        mHasPermission = isAlwaysAllowPermission();
        super.onCreate(savedInstanceState);

        // The base layout goes in first so that initToolbar and the base_content lookup find their
        // views.
        superSetContentView(R.layout.activity_func_base);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        initToolbar();
        if (!setFullScreen()) {
            setupNavigationBar();
        }
        if (SystemBarUtils.isNavigationBarVisible(this)) {
            SystemBarUtils.setTransparentNavBar(getWindow(), 0);
        }

        mBaseContent = findViewById(R.id.base_content);
        // Logs a shortcut launch unless this is SettingsActivity or the intent has start_from_home
        // set to true. mPageName is read here, before onChildCreate runs.
        if (!(this instanceof SettingsActivity) && !getIntent().getBooleanExtra(START_FROM_HOME, false)) {
            buildUsageStats("click_shortcut");
        }
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // Without permission the subclass is never initialised; the main page opens with this
        // class name and the activity finishes.
        if (mHasPermission) {
            onChildCreate(savedInstanceState);
        } else {
            startMainPage();
            finish();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitleTextColor(Color.WHITE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHasPermission) {
            onChildDestroy();
        }
    }

    protected abstract void onChildDestroy();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow logs click_back and then goes through onBackPressed, so it too is
        // ignored once state has been saved.
        if (item.getItemId() == android.R.id.home) {
            buildUsageStats("click_back");
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHasPermission) {
            onChildPause();
        }
    }

    protected abstract void onChildPause();

    protected abstract void onChildCreate(Bundle savedInstanceState);

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mHasPermission) {
            onChildRestart();
        }
    }

    protected abstract void onChildRestart();

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasPermission) {
            // The accessibility state is re-read on each resume, so sendAccessibilityEvent follows
            // changes made while the activity was paused.
            hasSaveInstanceState = false;
            AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            mIsAccessibilityEnable = accessibilityManager.isEnabled();
            onChildResume();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hasSaveInstanceState = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHasPermission) {
            AnalyticsTracker.getInstance(getApplicationContext()).onPageStart(mPageName);
            onChildStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHasPermission) {
            AnalyticsTracker.getInstance(getApplicationContext()).onPageStop(mPageName);
            onChildStop();
        }
    }

    public void processToolbar() {
        if (!canProcessToolbarNavigationBar()) return;
        if (mToolbar == null) {
            return;
        }
        // INVISIBLE matches neither branch, so only VISIBLE and GONE toggle.
        final int visibility = mToolbar.getVisibility();
        Log.d(TAG, "processToolbar: visibility=" + visibility);
        if (visibility == View.VISIBLE) {
            hideToolbarAndSystemUi();
        } else if (visibility == View.GONE) {
            if (!isWindowMode()) {
                SystemBarUtils.setImmersiveMode(getWindow(), true);
            }
            showToolbar();

        }

    }

    protected abstract void onChildResume();

    protected abstract void onChildStop();

    protected abstract void onChildStart();

    public void sendAccessibilityEvent(View view, int eventType, String description) {
        // Returns without effect when accessibility was off at the last resume or the view is
        // null; otherwise the view's content description is overwritten before the event is sent.
        if (!mIsAccessibilityEnable) {
            return;
        }

        if (view == null) {
            return;
        }

        view.setContentDescription(description);
        view.sendAccessibilityEvent(eventType);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (mBaseContent != null) {
            // Replaces any earlier subclass content inside the frame, while the toolbar outside
            // the frame is kept.
            mBaseContent.removeAllViews();
            getLayoutInflater().inflate(layoutResID, mBaseContent);
        }
    }

    @SuppressLint("RestrictedApi")
    public void showToolbar() {
        if (!canProcessToolbarNavigationBar()) return;
        if (mAnimation != null) {
            mAnimation.cancel();
        }

        // The start state is set explicitly, one toolbar height above and transparent, then
        // animated to translationY 0 and alpha 1.
        if (mToolbar.getVisibility() == View.GONE) {
            reInitToolbarTop();
            float y = -mToolbar.getHeight();
            ViewCompat.setTranslationY(mToolbar, y);
            ViewCompat.setAlpha(mToolbar, 0.0f);
            final ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat animatorToolsTop = ViewCompat.animate(mToolbar).translationY(0);
            animatorToolsTop.setInterpolator(INTERPOLATOR_TRANSLATION_SHOW);
            animatorSet.play(animatorToolsTop);
            ViewPropertyAnimatorCompat animatorToolsAlpha = ViewCompat.animate(mToolbar).alpha(1.0f);
            animatorToolsAlpha.setInterpolator(INTERPOLATOR_ALPHA);
            animatorSet.play(animatorToolsAlpha);
            animatorSet.setDuration(TOOLBAR_ANIMATION_DURATION);

            animatorSet.setListener(mShowListener);
            animatorSet.start();

            mAnimation = animatorSet;

        }

    }

    protected void startMainPage() {
        // Passes on selected_tab from the launching intent, or -1 when it is absent, and this
        // class name. CLEAR_TOP brings an existing ToolBoxActivity forward and removes the
        // activities above it.
        int selectedTab = getIntent().getIntExtra("selected_tab", -1);
        Intent intent = new Intent(this, ToolBoxActivity.class);
        intent.putExtra("subActivity", getClassName());
        intent.putExtra("selected_tab", selectedTab);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void buildUsageStats(String eventType, String subEventId) {
        AnalyticsTracker.getInstance(getApplicationContext()).onEvent(eventType, mPageName, subEventId);
    }

    @Override
    public void setContentView(View view) {
        if (mBaseContent != null) {
            mBaseContent.removeAllViews();
            mBaseContent.addView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mBaseContent != null) {
            mBaseContent.removeAllViews();
            mBaseContent.addView(view, params);
        }
    }

    /**
     * Subclasses return true to skip setupNavigationBar in onCreate.
     */
    protected boolean setFullScreen() {
        return false;
    }

    /**
     * Subclasses return false to turn off tap tracking and every toolbar show, hide and toggle
     * call.
     */
    public boolean canProcessToolbarNavigationBar() {
        return true;
    }

    /**
     * Subclasses returning false get no onChild callbacks and are redirected to the main page.
     */
    protected boolean isAlwaysAllowPermission() {
        return true;
    }
}
