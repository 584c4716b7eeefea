/*
 * Screen that shows a dice view: on a fresh start it adds a DiceFragment into the random_contain
 * container, and on each resume it schedules the inherited title-bar auto-hide task. Its base
 * context is wrapped so that the audio service is served by the application context. The remaining
 * lifecycle hooks from the base activity are empty, and full-screen mode follows whether the
 * navigation bar is visible.
 */
package com.meizu.flyme.toolbox.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.meizu.flyme.toolbox.fragment.DiceFragment;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.ruiwei.rv.toolbox.R;

public class CoinVideoActivity extends FuncBaseActivity {


    private FrameLayout mViewContain;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * for activities is the main thread.
     */
    private final Handler mHandler = new Handler();

    private void init() {

        DiceFragment diceFragment = new DiceFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.random_contain, diceFragment)
                .commit();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper is installed before super, so the activity's base context is the wrapper and
        // every later system-service lookup passes through it.
        newBase = new ContextWrapper(newBase) {
            // The audio service is taken from the application context instead of the activity.
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(newBase);

    }

    /**
     * mAutoHideControlPanels runs 500 ms later. A call within that time replaces the pending run.
     */
    public void autoHideTitleBar() {
        try {
            mHandler.removeCallbacks(mAutoHideControlPanels);
            mHandler.postDelayed(mAutoHideControlPanels, 500);
        } catch (Exception e) {
            Log.e(TAG, "autoHideTitleBar, err -> " + e.getMessage());
        }
    }




    @Override
    public String getClassName() {
        return CoinVideoActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.random);
        getSupportActionBar().setTitle(R.string.random);
        setContentView(R.layout.activity_random);
        mPageName="page_random";
        mViewContain=findViewById(R.id.random_contain);
        // A recreated screen gets its DiceFragment back from the fragment manager.
        if (savedInstanceState == null) {
            init();
        }

    }

    @Override
    protected void onChildStart() {

    }

    @Override
    protected void onChildResume() {
        // Each resume restarts the 500 ms countdown, so the title bar hides half a second after
        // the screen returns.
        autoHideTitleBar();
    }

    @Override
    protected void onChildPause() {

    }

    @Override
    protected void onChildStop() {

    }

    @Override
    protected void onChildRestart() {

    }

    @Override
    protected void onChildDestroy() {

    }

    @Override
    protected boolean setFullScreen() {
        // True when the navigation bar is showing, false otherwise; FuncBaseActivity decides what
        // to do with it.
        return SystemBarUtils.isNavigationBarVisible(this);
    }
}
