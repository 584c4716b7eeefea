/*
 * Hosts the mirror fragments and routes input to whichever fragment registered as Callback. Back
 * presses and content taps reach that fragment first, and only events it leaves unused fall
 * through to the base activity. A second title bar slides and fades in or out through a
 * cancellable animation set, whose end listener leaves the bar GONE after a hide. Fragments also
 * switch the window's black background and the base toolbar's title and arrow as they need. The
 * running animation and the callback are both dropped on destroy.
 */
package com.meizu.flyme.toolbox.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.meizu.flyme.toolbox.fragment.MirrorMainFragment;
import com.meizu.flyme.toolbox.util.NavigationBarWrapper;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.Toolbar;

/**
 * The mirror with effects. MirrorMainFragment, and the SharePictureFragment it opens, live in
 * fragment_container; the one shown registers itself as the Callback and gets back presses and
 * content taps first. Besides the base toolbar, the layout has its own title bar,
 * custom_title_bar, which the fragments show over the effect grid and the taken picture.
 */
public class MirrorActivity extends FuncBaseActivity {

    /**
     * The shown fragment's hooks. Each returns true when it used the event.
     */
    public interface Callback {
        boolean onBackPressed();

        boolean onContentViewTouch();
    }

    /**
     * Set by the shown fragment. It is null until one registers and again after destroy, and while
     * it is null, content taps toggle the base toolbar.
     */
    private Callback mCallback;
    private Toolbar mCustomTitleBar;
    /**
     * The custom title bar's running slide, kept so that a new call or destroy can cancel it. It
     * is null when no slide is running.
     */
    private ViewPropertyAnimatorCompatSet mTitleBarAnimation;
    /**
     * Shown behind the preview while it moves; the full-screen preview needs none.
     */
    private final Drawable mWindowBackground = new ColorDrawable(Color.BLACK);
    /**
     * While true, content taps are left alone; set while a dialog is up.
     */
    private boolean mIgnoreContentTouch = false;

    @Override
    public String getClassName() {
        return MirrorActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        mPageName = "page_mirror";
        setContentView(R.layout.activity_mirror);
        setTitle(R.string.mirror);
        // Must follow setContentView, because custom_title_bar is looked up in that layout.
        initCustomTitleBar();
        // After a restart the fragment manager brings back the fragments that were shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MirrorMainFragment())
                    .commit();
        }
    }

    /**
     * The custom title bar sits where the base toolbar does, below the status bar, and its back
     * arrow acts as back.
     */
    private void initCustomTitleBar() {
        mCustomTitleBar = findViewById(R.id.custom_title_bar);
        // The cast holds only while the bar's parent is a FrameLayout; a different parent in the
        // layout would throw a ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCustomTitleBar.getLayoutParams();
        params.topMargin = NavigationBarWrapper.getStatusBarHeight(this);
        // Setting the params again requests a layout, so the changed top margin takes effect.
        mCustomTitleBar.setLayoutParams(params);
        mCustomTitleBar.setTitle(R.string.mirror);
        mCustomTitleBar.setNavigationIcon(R.drawable.mz_titlebar_ic_back_toolbox);
        mCustomTitleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's onBackPressed, so the registered fragment gets the
                // press before the base activity does.
                onBackPressed();
            }
        });
    }

    public void setCallback(Callback callback) {
        // Replaces any earlier callback. Null returns content taps to the toolbar toggle and back
        // presses to the base activity.
        mCallback = callback;
    }

    public void setIgnoreContentTouch(boolean ignoreContentTouch) {
        mIgnoreContentTouch = ignoreContentTouch;
    }

    /**
     * Shows or hides the base toolbar's title and back arrow, leaving the bar itself as it is.
     */
    public void setTitleBarContentVisibility(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(visible);
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
     * VISIBLE shows the window background behind the content; any other value removes it.
     */
    public void setWindowBackgroundVisibility(int visibility) {
        getWindow().setBackgroundDrawable(visibility == View.VISIBLE ? mWindowBackground : null);
    }

    /**
     * Toggles the custom title bar.
     */
    public void processCustomTitleBar() {
        if (mCustomTitleBar == null) {
            return;
        }
        // GONE and INVISIBLE both count as not visible, so either one leads to a show.
        customTitleBarAnimateToVisibility(mCustomTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Slides the custom title bar in from above and fades it in, or out the same way; a running
     * slide is cancelled first. VISIBLE acts only on a bar that is not visible, any other value
     * only on a visible bar, which ends GONE.
     */
    @SuppressLint("RestrictedApi")
    public void customTitleBarAnimateToVisibility(int visibility) {
        if (mCustomTitleBar == null) {
            return;
        }
        if (mTitleBarAnimation != null) {
            // Cancelled first so that a half-finished slide does not run against the new one. The
            // new slide then starts from wherever the old one stopped.
            mTitleBarAnimation.cancel();
            mTitleBarAnimation = null;
        }
        final boolean show = visibility == View.VISIBLE;
        final int current = mCustomTitleBar.getVisibility();
        // Nothing happens when the bar is already in the asked state. For example, a show while
        // VISIBLE returns here, and so does a hide while GONE or INVISIBLE.
        if (show == (current == View.VISIBLE)) {
            return;
        }
        // The height is read at call time. A bar that has never been laid out has height 0, so it
        // only fades, with no slide.
        float hiddenY = -mCustomTitleBar.getHeight();
        if (show) {
            // A show starts from fully above and transparent. A hide starts from the bar's current
            // position and alpha.
            ViewCompat.setTranslationY(mCustomTitleBar, hiddenY);
            ViewCompat.setAlpha(mCustomTitleBar, 0f);
        }
        ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
        ViewPropertyAnimatorCompat translation = ViewCompat.animate(mCustomTitleBar)
                .translationY(show ? 0f : hiddenY);
        translation.setInterpolator(show ? INTERPOLATOR_TRANSLATION_SHOW : INTERPOLATOR_TRANSLATION_HIDE);
        // Both animators share one set, so a single cancel, duration and listener covers them.
        set.play(translation);
        ViewPropertyAnimatorCompat alpha = ViewCompat.animate(mCustomTitleBar).alpha(show ? 1f : 0f);
        alpha.setInterpolator(INTERPOLATOR_ALPHA);
        set.play(alpha);
        set.setDuration(TOOLBAR_ANIMATION_DURATION);
        set.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                // Visible from the start so the slide can be seen.
                mCustomTitleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(View view) {
                // A cancelled slide ends here too, so a cancelled hide leaves the bar GONE, the
                // state the next call starts from.
                if (!show) {
                    mCustomTitleBar.setVisibility(View.GONE);
                }
            }
        });
        set.start();
        // Stored only after start, so the next call, or destroy, can cancel this set.
        mTitleBarAnimation = set;
    }

    @Override
    protected boolean handleContentTouch() {
        // The base check runs first. A false result there, or a tap while mIgnoreContentTouch is
        // set, leaves the tap unused.
        if (!super.handleContentTouch() || mIgnoreContentTouch) {
            return false;
        }
        // A registered fragment decides alone. Its result is returned as it is, and the base
        // toolbar is not toggled.
        if (mCallback != null) {
            return mCallback.onContentViewTouch();
        }
        // With no fragment registered, a tap toggles the base toolbar and counts as used.
        processToolbar();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only a press the fragment leaves unused reaches the base activity's back handling.
        if (mCallback != null && mCallback.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildResume() {
    }

    @Override
    protected void onChildRestart() {
    }

    @Override
    protected void onChildPause() {
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildDestroy() {
        // Stops a slide that is still running, so its listener does not change the bar after
        // destroy.
        if (mTitleBarAnimation != null) {
            mTitleBarAnimation.cancel();
            mTitleBarAnimation = null;
        }
        // Releases the activity's reference to the fragment.
        mCallback = null;
    }
}
