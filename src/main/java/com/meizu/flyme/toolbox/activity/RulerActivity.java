/*
 * Hosts the ruler screen and passes each toolbar hide or show on to one listener, after the base
 * class has acted. Every content tap toggles the toolbar and counts as used. A Handler posts a
 * single delayed auto-hide: a new request restarts the wait, and pause or destroy cancels it.
 */
package com.meizu.flyme.toolbox.activity;

import android.os.Bundle;
import android.os.Handler;

import com.meizu.flyme.toolbox.fragment.RulerFragment;
import com.ruiwei.rv.toolbox.R;

/**
 * Hosts the ruler, and the protractor that the ruler's menu opens, in fragment_container. The
 * fragments keep their own titles and page statistics. A tap on the content toggles the toolbar,
 * and the registered listener, the ruler's bottom panel, follows it.
 */
public class RulerActivity extends FuncBaseActivity {

    /**
     * Wait, in milliseconds, before the hide posted by autoHideTitleBar runs.
     */
    private static final long AUTO_HIDE_DELAY = 600L;

    /**
     * Told after the toolbar starts to hide or show.
     */
    public interface ToolbarVisibleChangeListener {
        void onHide();

        void onShow();
    }

    /**
     * Built while the activity is constructed on the main thread, so posted hides run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private ToolbarVisibleChangeListener mToolbarVisibleChangeListener;

    @Override
    public String getClassName() {
        return RulerActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        setTitle(R.string.ruler);
        setContentView(R.layout.activity_ruler);
        // After a restart the fragment manager brings back the fragments that were shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RulerFragment())
                    .commit();
        }
    }

    /**
     * One listener at a time: a new one replaces the old, and null removes it.
     */
    public void addToolbarVisibleChangeListener(ToolbarVisibleChangeListener listener) {
        mToolbarVisibleChangeListener = listener;
    }

    /**
     * Hides the toolbar and system bars a short time from now, unless it is called again first.
     */
    public void autoHideTitleBar() {
        // Removing first keeps at most one hide pending. Three calls 200 ms apart therefore hide
        // the bar 600 ms after the last one, not after the first.
        mHandler.removeCallbacks(mAutoHideControlPanels);
        mHandler.postDelayed(mAutoHideControlPanels, AUTO_HIDE_DELAY);
    }

    @Override
    protected boolean handleContentTouch() {
        // No extra check runs before the toggle, unlike in the mirror screen: every tap toggles
        // the toolbar.
        processToolbar();
        return true;
    }

    @Override
    public void hideToolbar() {
        // The base class acts first, so the listener is told once the toolbar has begun to hide.
        super.hideToolbar();
        if (mToolbarVisibleChangeListener != null) {
            mToolbarVisibleChangeListener.onHide();
        }
    }

    @Override
    public void showToolbar() {
        // Same order as hideToolbar: base class first, then the listener.
        super.showToolbar();
        if (mToolbarVisibleChangeListener != null) {
            mToolbarVisibleChangeListener.onShow();
        }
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
        // Cancels a pending auto-hide so it cannot fire while the screen is paused.
        mHandler.removeCallbacks(mAutoHideControlPanels);
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildDestroy() {
        mHandler.removeCallbacks(mAutoHideControlPanels);
        // Clears the listener so the activity keeps no reference to the fragment that set it.
        mToolbarVisibleChangeListener = null;
    }
}
