/*
 * Sound-level meter screen: once microphone permission is granted on resume, a background thread
 * starts a recorder that writes to /dev/null. The UI thread then polls its peak amplitude every
 * 400 ms, converts it to decibels and animates the gauge from the previous reading to the new one.
 * The animation tracks the lowest and highest whole-dB values seen and shows them in two text
 * views. mLock ties the start thread to stopRecord, which runs on stop; stop also drops the queued
 * poll. Permission denial closes the screen, and tapping the reading opens DecibelLevelActivity.
 */
package com.meizu.flyme.toolbox.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.meizu.flyme.toolbox.widget.DecibelView;
import com.ruiwei.rv.toolbox.R;

import java.lang.ref.WeakReference;

public class DecibelActivity extends FuncBaseActivity {
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's microphone request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Ten minutes in milliseconds (1000 × 60 × 10 = 600000), passed to setMaxDuration as the
     * recording limit.
     */
    public final static int MAX_LENGTH = 1000 * 60 * 10;
    private final String[] mPermissions = {Manifest.permission.RECORD_AUDIO};
    private boolean mShouldAnim = true;
    TextView minText;
    TextView maxText;
    TextView decibel;
    DecibelView decibelView;


    /**
     * False until the first animation ends; until then the animator does not touch the min and max
     * values.
     */
    boolean mValueInitialized = false;
    MediaRecorder mMediaRecorder;

    /**
     * dB of the previous poll and the start point of the next animation; starting at 0 makes the
     * first animation sweep up from zero.
     */
    double lastDb = 0;
    static double db;

    /**
     * Divisor of the raw amplitude; at 1 the ratio is the amplitude itself.
     */
    private int BASE = 1;

    /**
     * 0 doubles as the not-yet-set marker checked in updateMicStatus.
     */
    private int minValue = 0;

    private int maxValue;

    Handler handler = new Handler();

    private PermissionRequester mPermissionHelper;
    private float mLastMotionX;
    private float mLastMotionY;
    private String filePath;

    /**
     * Created in onChildCreate, so it exists before any startRecord or stopRecord call that locks
     * on it.
     */
    Object mLock;

    Runnable update = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };
    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private void checkPermissionAndRecord() {
        if (mPermissionHelper != null) {
            // Recording and the hide timer start only when requestFromActivity returns true.
            if (mPermissionHelper.requestFromActivity(DecibelActivity.this, mPermissions, PERMISSIONS_REQUEST_CODE)) {
                autoHideTitleBar();
                startRecord();
            }
        }
    }

    private void setAnimator(int toDb, final int fromDb) {
        // Runs 350 ms, shorter than the 400 ms poll gap, so one sweep normally finishes before the
        // next starts.
        ValueAnimator animator = ValueAnimator.ofFloat(fromDb, toDb);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Truncated toward zero, so an animated 61.7 counts as 61 for min and max while
                // the gauge still gets the exact float.
                int newValue = (int) value;
                if (mValueInitialized) {
                    if (newValue > maxValue) {
                        maxValue = newValue;
                        decibelView.setMaxValue(maxValue);
                        maxText.setText(maxValue + " dB");
                        maxText.setContentDescription(maxValue + " dB");
                    }
                    if (newValue < minValue) {
                        minValue = newValue;
                        decibelView.setMinValue(minValue);
                        minText.setText(minValue + " dB");
                        minText.setContentDescription(minValue + " dB");
                    }
                }
                decibelView.setCurrentDB(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the first animation's end seeds both bounds with its target; for a first
                // reading of 60 dB, min and max both become 60 and later sweeps widen them from
                // there.
                if (!mValueInitialized) {
                    mValueInitialized = true;
                    minValue = maxValue = toDb;
                    minText.setText(minValue + " dB");
                    minText.setContentDescription(minValue + " dB");
                    maxText.setText(maxValue + " dB");
                    maxText.setContentDescription(maxValue + " dB");
                    decibelView.setMinValue(toDb);
                    decibelView.setMaxValue(toDb);
                    decibelView.invalidate();
                }

            }
        });
        animator.start();
    }

    private void startRecord() {
        final WeakReference<DecibelActivity> wr = new WeakReference<DecibelActivity>(DecibelActivity.this);
        // Recorder setup runs off the UI thread; the poll loop is handed back to the UI thread
        // once start succeeds.
        Thread thread = new Thread() {

            public void run() {
                // Under mLock, so stopRecord waits for a start in progress, and a start that comes
                // after the screen stopped leaves the microphone alone.
                synchronized (mLock) {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        return;
                    }
                    try {
                        if (mMediaRecorder == null) {
                            mMediaRecorder = new MediaRecorder();
                        }
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        // Output goes to /dev/null, so no audio is kept; only the amplitude
                        // readings are used.
                        mMediaRecorder.setOutputFile(filePath);
                        mMediaRecorder.setMaxDuration(MAX_LENGTH);
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                        // Starts the poll loop on the UI thread, where the views and the handler
                        // live.
                        wr.get().runOnUiThread(update);

                    } catch (Exception e) {
                        // On any failure the poll loop is never started, so the gauge stays still.
                        Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
                    }
                }
            }
        };
        thread.start();
    }

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // Example: a peak amplitude of 1000 gives ratio 1000, and 20 × log10(1000) = 60 dB.
            double ratio = (double) getMaxAmplitude() / BASE;
            // A peak of 0 or 1 gives a ratio of at most 1, whose log would be zero, negative or
            // undefined, so that poll is skipped but the next one is still scheduled.
            if (ratio > 1) {
                // this in dB
                db = 20 * Math.log10(ratio);
                if (minValue == 0) {
                    minValue = (int) db;
                }
                setAnimator((int) db, (int) lastDb);
                lastDb = db;
            }
            // Re-posts itself every 400 ms while a recorder exists; once stopRecord clears the
            // field, the chain ends on its next run.
            handler.postDelayed(update, 400);
        }
    }


    @Override
    public String getClassName() {
        return DecibelActivity.class.getName();
    }

    @Override
    protected boolean handleContentTouch() {
        // processToolbar is inherited; the touch result still comes from the base class.
        processToolbar();
        return super.handleContentTouch();

    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        mPageName = "page_DBmeter";
        setContentView(R.layout.activity_decibel);
        setTitle(R.string.decibel);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.decibel);
        }
        decibel = findViewById(R.id.decibel);
        decibel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(DecibelActivity.this).onEvent("DBmeter_standard_click", "page_DBmeter", null);
                Intent intent = new Intent();
                intent.setClass(DecibelActivity.this, DecibelLevelActivity.class);
                intent.putExtra("start_from_home", true);
                startActivity(intent);
            }
        });
        decibelView = findViewById(R.id.decibel_view);
        minText = findViewById(R.id.decibel_min);
        maxText = findViewById(R.id.decibel_max);
        filePath = "/dev/null";


        mLock = new Object();

        mPermissionHelper = new PermissionRequester();
        mPermissionHelper.setTitle(getString(R.string.permission_request_title, getString(R.string.permission_record)));
        mPermissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.decibel)));


        // adjust decibelInfo's height according to screen's height
        WindowManager wm = this.getWindowManager();
        View info = findViewById(R.id.decibelInfo);

        // For a 1920-pixel display the info view becomes 1920 × 0.3125 = 600 pixels tall.
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) info.getLayoutParams();
        //noinspection deprecation
        infoParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.3125f);
        info.setLayoutParams(infoParams);
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildResume() {
        checkPermissionAndRecord();
    }

    @Override
    protected void onChildPause() {
        if (mPermissionHelper != null) {
            mPermissionHelper.dismiss();
        }
    }

    @Override
    protected void onChildStop() {
        stopRecord();
        // A poll still queued would start a second loop next to the one a restart begins.
        handler.removeCallbacks(update);
    }

    @Override
    protected void onChildRestart() {
    }

    @Override
    protected void onChildDestroy() {
        handler.removeCallbacks(update);
        // Resets the gauge's stored bounds to 0 as the screen is destroyed.
        decibelView.setMaxValue(0);
        decibelView.setMinValue(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPermissionHelper != null) {
            mPermissionHelper.recreateDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array, which is what a cancelled request yields, counts as a
                // denial too; the screen then closes 200 ms later through mFinishRunnable.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    handler.postDelayed(mFinishRunnable, 200);
                }
                break;
            default:
        }
    }

    /**
     * Returns the recorder's peak since the previous call as a float, 0 when the recorder throws
     * IllegalArgumentException, and 5 when there is no recorder.
     */
    public float getMaxAmplitude() {
        if (mMediaRecorder != null) {
            try {
                return mMediaRecorder.getMaxAmplitude();
            } catch (IllegalArgumentException e) {
                return 0;
            }

        } else {
            return 5;
        }
    }

    /**
     * The recorder is released and the field cleared even when stop throws, so the microphone is
     * freed and the next startRecord builds a fresh recorder.
     */
    public void stopRecord() {
        synchronized (mLock) {
            // Null when recording never started or was already stopped, so repeated stops return
            // at once.
            if (mMediaRecorder == null)
                return;
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception ex) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * Posts the inherited mAutoHideControlPanels 500 ms later on the same handler as the poll,
     * dropping any pending copy first.
     */
    public void autoHideTitleBar() {
        try {
            handler.removeCallbacks(mAutoHideControlPanels);
            handler.postDelayed(mAutoHideControlPanels, 500);
        } catch (Exception e) {
            Log.e(TAG, "autoHideTitleBar, err -> " + e.getMessage());
        }
    }
}
