/*
 * Runs a heart-rate measurement screen around a HeartRateMeasurer. onChildResume registers
 * measureCallback and starts the measurer; onChildPause stops it, unregisters the callback and
 * resets the hint, button and animation. During a measurement every screen change comes from
 * onHeartRateChanged, which switches on an integer state to show the pulsing HeartView, a failure
 * hint or the value in the RoundProgressBar result ring. actionClick resets the screen for a new
 * reading or to the idle hint. Two pending flags make the start and result analytics events fire
 * once per cycle instead of on every callback.
 */
package com.meizu.flyme.toolbox.heart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.meizu.flyme.toolbox.activity.FuncBaseActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.ruiwei.rv.toolbox.R;
import heartrate.sdk.sensor.core.HeartRateMeasurer;

public class HeartActivity extends FuncBaseActivity {

    TextView hintText;
    TextView actionButton;
    HeartView heartView;

    HeartRateMeasurer heartRateMeasurer;
    ViewGroup resultLayout;
    TextView rateText;
    RoundProgressBar resultCircle;
    /**
     * Keeps startAnimation from restarting the HeartView pulse while it already runs;
     * stopAnimation clears it.
     */
    boolean animating = false;
    /**
     * First result value shown since the last reset. While it is non-zero showProgress ignores
     * further values; states 0, 1, 3, 4 and 5 and startMeasure put it back to 0.
     */
    int lastProgress = 0;
    boolean firstRun = true;
    /**
     * startLogPending allows one heart_start event until state 2, 3, 4, 5 or 0 re-arms it.
     * resultLogPending allows one heart_result event until state 1 re-arms it.
     */
    boolean startLogPending = true;
    boolean resultLogPending = true;

    private HeartRateMeasurer.HeartRateCallback measureCallback = new HeartRateMeasurer.HeartRateCallback() {
        @Override
        public void onHeartRateChanged(int value, int state, int[] array) {
            // State 2 carries a result: the pulse stops, the value goes into the result ring, and
            // the button text changes while the button stays unclickable.
            if (state == 2) {
                actionButton.setClickable(false);
                stopAnimation();
                heartView.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                HeartActivity.this.showProgress(value);
                actionButton.setText(R.string.hert_test_aging);
                hintText.setText("");
                startLogPending = true;
                if(resultLogPending) {
                    AnalyticsTracker.getInstance(HeartActivity.this).onEvent("heart_result", "page_heart", null);
                    resultLogPending = false;
                }
            } else if(state == 1) {
                lastProgress = 0;
                startAnimation();
                actionButton.setVisibility(View.VISIBLE);
                hintText.setText(R.string.heart_testing);
                actionButton.setClickable(false);
                actionButton.setText(R.string.heart_stop);
                resultLogPending = true;
                if(startLogPending) {
                    AnalyticsTracker.getInstance(HeartActivity.this).onEvent("heart_start", "page_heart", null);
                    startLogPending = false;
                }
                if(firstRun) {
                    firstRun = false;
                }
            }
            else if(state == 3 ||
                    state == 4 ||
                    state == 5) {
                startLogPending = true;
                lastProgress = 0;
                actionButton.setClickable(false);
                stopAnimation();
                if(state == 3) {
                    hintText.setText(R.string.heart_faild_touch_heavy);
                } else if(state == 4) {
                    hintText.setText(R.string.heart_sign_bad);
                } else {
                    hintText.setText(R.string.heart_faild);
                }
                actionButton.setText(R.string.hert_test_aging);
            }
            else if(state == 0) {
                startLogPending = true;
                lastProgress = 0;
                actionButton.setClickable(true);
                if(resultLayout.getVisibility() == View.GONE) {
                    stopAnimation();
                    hintText.setText(R.string.heart_alert);
                }
            }
        }
    };

    @Override
    public String getClassName() {
        return HeartActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_heart);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.heart_title);
        }
        initView();
        // The measurer is created once here, then started and stopped on every resume and pause.
        heartRateMeasurer = new HeartRateMeasurer(getApplicationContext());
        mPageName = "page_heart";
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildResume() {
        startMeasure();
    }

    @Override
    protected void onChildRestart() {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.heart_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onChildDestroy() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(this.getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == R.id.hear_noti) {
            Intent intent = new Intent(this, HeartNoteActivity.class);
            intent.putExtra("start_from_home",true);
            startActivity(intent);
            AnalyticsTracker.getInstance(HeartActivity.this).onEvent("heart_explain", "page_heart", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

   @Override
    protected  void onChildPause() {
        // Pairs with startMeasure in onChildResume, so the callback stays registered only between
        // resume and pause.
        stopMeasure();
        actionButton.setVisibility(View.INVISIBLE);
        hintText.setText(R.string.hint_press_finger);

        stopAnimation();
    }

    private void startMeasure() {
        // Reset so that showProgress shows the first value after resuming.
        lastProgress = 0;
        heartRateMeasurer.registerCallback(measureCallback);
        heartRateMeasurer.start();
    }

    private void startAnimation() {
        heartView.setVisibility(View.VISIBLE);
        hideResult();
        // The HeartView is shown and the result hidden even on repeat calls; only the rest of the
        // method is skipped while animating.
        if (animating) {
            return;
        }
        float end = 0.93f;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, end, 1f, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1300);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        scaleAnimation.setInterpolator(PathInterpolatorCompat.create(0.3f, 0, 0.7f, 1));
        heartView.setStartAnim(true);
        animating = true;
        actionButton.setText(R.string.heart_testing);
    }

    private void stopAnimation() {
        heartView.setStartAnim(false);
        animating = false;
    }

    private void showProgress(int value) {
        // Only the first value after a reset is applied. Example: lastProgress 0 and value 72
        // shows 72 and stores it; a later 75 is ignored until lastProgress returns to 0. A value
        // of 0 is never shown.
        if (value != lastProgress && lastProgress == 0) {
            resultLayout.setVisibility(View.VISIBLE);
            rateText.setText(String.valueOf(value));
            resultCircle.setProgress(value);
            lastProgress = value;
        }
    }

    private void hideResult() {
        resultLayout.setVisibility(View.GONE);
    }

    private void stopMeasure() {
        Log.d("HeartTest_", "stopMesure");
        heartRateMeasurer.stop();
        heartRateMeasurer.unregisterCallback(measureCallback);
    }

    private void initView() {
        hintText = findViewById(R.id.hint_txt);
        actionButton = findViewById(R.id.action_btn);
        heartView = findViewById(R.id.hit_ani);
        resultLayout = findViewById(R.id.result_layout);
        rateText = findViewById(R.id.rate_txt);
        resultCircle = findViewById(R.id.result_circle);
    }

    /**
     * If a result is showing, this clears it and brings back the heart for a new reading;
     * otherwise it hides the button and restores the hint_press_finger text. Each branch logs its
     * own analytics event.
     */
    public void actionClick(View view) {
        if (resultLayout.getVisibility() == View.VISIBLE) {
            hideResult();
            hintText.setText(R.string.heart_nofinger);
            actionButton.setText(R.string.heart_stop);
            heartView.setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance(HeartActivity.this).onEvent("heart_restart", "page_heart", null);
        } else {
            AnalyticsTracker.getInstance(HeartActivity.this).onEvent("heart_stop", "page_heart", null);
            actionButton.setVisibility(View.INVISIBLE);
            hintText.setText(R.string.hint_press_finger);
        }
        firstRun = true;
    }
}
