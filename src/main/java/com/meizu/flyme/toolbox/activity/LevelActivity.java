/*
 * Shows a spirit level driven by the orientation sensor, with a second upright mode drawn over the
 * back-camera preview. Each sensor event feeds pitch and roll to the flat level view and the
 * portrait view, may switch modes by pitch, and may trigger haptics when the bubble centers or the
 * upright roll holds steady. Feedback and finish requests travel as messages through LevelHandler.
 * Resume registers the sensor, resets the views and binds the camera once permission is held.
 * Pause unregisters the sensor and resets again.
 */
package com.meizu.flyme.toolbox.activity;

import com.google.common.util.concurrent.ListenableFuture;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.window.WindowManager;

import com.meizu.flyme.toolbox.fragment.mirror.MirrorXFragment;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.util.ThreadUtils;
import com.meizu.flyme.toolbox.widget.LevelView;
import com.meizu.flyme.toolbox.widget.PortraitView;
import com.ruiwei.rv.toolbox.R;

import java.lang.ref.WeakReference;

/**
 * The lifecycle hooks come from FuncBaseActivity; only create, resume and pause do work here.
 */
public class LevelActivity extends FuncBaseActivity {
    private static final int UPDATE_UI_IF_NEED = 1;
    private static final int PEFORM_FEEDBACK = 2;
    private static final int CENTER_FEEDBACK = 3;
    private static final int FINISH_ACTIVITY = 4;
    private static final int PERMISSIONS_REQUEST_CODE = 100;

    /**
     * The only permission requested is the camera; the level works without it, but the portrait
     * mode needs the preview.
     */
    private final String[] mPermissions = new String[]{Manifest.permission.CAMERA};
    public LevelHandler mHandler;
    private SensorManager mSensorManager;
    private Sensor mOriSensor;
    private Vibrator mVibrator;
    private LevelView mLevel;
    private PortraitView mProtrait;
    private View mMaskView;
    private boolean mIsProtrait;
    private PermissionRequester mPermissionHelper;
    /**
     * Time in milliseconds of the first sensor event since the last resume; 0 means no event yet.
     */
    private double mStartTime = 0;
    /**
     * Time of the last mode transition; 0 lets the first transition run at once.
     */
    private double mLastTransitionTime = 0;
    private final SensorEventListener myListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For TYPE_ORIENTATION, values[1] is pitch and values[2] is roll, in degrees.
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float pitch = event.values[1];
                float roll = event.values[2];
                if (mStartTime == 0) {
                    mStartTime = System.currentTimeMillis();
                }
                mCurrentTime = System.currentTimeMillis();
                long ELAPSED_TIME = 1500;
                // Mode switching waits 1500 ms after the first event, so the first readings after
                // resume cannot flip the mode.
                if (mCurrentTime - mStartTime > ELAPSED_TIME) {
                    showProtraitIfNeed(pitch, roll);
                }

                mLevel.setAngles(pitch, roll);
                // Center feedback fires only when the bubble enters level, not on every event
                // while it stays level.
                if (mLevel.isLevel && !mIsCenter) {
                    mHandler.sendEmptyMessage(CENTER_FEEDBACK);
                }
                mIsCenter = mLevel.isLevel;
                // Rounded magnitude, so a roll of -89.6 becomes 90 and counts as upright in
                // performFeedbackIfNeed.
                mRoll = Math.round(Math.abs(roll));
                performFeedbackIfNeed();

                mProtrait.setAngle(roll);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * True while a delayed checkForFeedback is pending; this blocks a second check from being
     * posted.
     */
    private boolean mIsCheckingForFeedback = false;
    /**
     * Rounded roll saved when the last check was posted; checkForFeedback compares against it.
     */
    private double mRollStamp;
    /**
     * True once the roll has held steady through a check, so later events keep the highlight
     * without re-checking.
     */
    private boolean mIsPermanent = false;
    /**
     * Blocks repeated haptics until the roll moves more than one degree from the stamp.
     */
    private boolean mLock = false;
    private double mRoll;
    private boolean mIsCenter = false;
    private double mCurrentTime;
    /**
     * Set only after the camera binds without error; until then the portrait mode cannot be
     * entered.
     */
    private boolean mCanShowCamera = false;
    private ProcessCameraProvider mCameraProvider = null;
    private PreviewView mPreviewView;
    private WindowManager mWindowManager = null;
    private ImageCapture mImageCapture = null;

    @Override
    public String getClassName() {
        return LevelActivity.class.getName();
    }

    /**
     * Runs 100 ms after performFeedbackIfNeed stamped the roll. If the rounded roll is unchanged,
     * it requests feedback and marks the reading steady. Otherwise it clears the pending flag so
     * the next event can start a new check. In the steady case the flag is cleared by the
     * PEFORM_FEEDBACK handler instead.
     */
    final Runnable checkForFeedback = new Runnable() {
        public void run() {
            if (mRoll == mRollStamp) {
                mHandler.sendEmptyMessage(PEFORM_FEEDBACK);
                mIsPermanent = true;
            } else {
                mIsPermanent = false;
                mIsCheckingForFeedback = false;
            }
        }
    };

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        mPageName = "page_level";
        setContentView(R.layout.activity_leveling);
        init();
    }

    @Override
    protected void onChildStart() {

    }

    @Override
    protected void onChildResume() {
        // SENSOR_DELAY_FASTEST keeps the bubble responsive. If registration fails, a blocking
        // error dialog replaces usage stats.
        if (mSensorManager.registerListener(myListener, mOriSensor, SensorManager.SENSOR_DELAY_FASTEST)) {
            buildUsageStats("level_level");
        } else {
            showSensorErrorDialog();
        }
        // Restarts the 1500 ms settle delay and always resumes in level mode.
        mStartTime = 0;
        resetState();
        mIsProtrait = false;
        if (PermissionRequester.hasPermissions(this, mPermissions)) {
            setUpCamera(this);
        } else {
            // mAutoHideControlPanels is posted 600 ms later only when the requester reports that
            // it asked.
            if (mPermissionHelper.requestFromActivity(this, mPermissions, PERMISSIONS_REQUEST_CODE)) {
                mHandler.postDelayed(mAutoHideControlPanels, 600L);
            }
        }
    }

    @Override
    protected void onChildRestart() {

    }

    @Override
    protected void onChildPause() {
        // The listener is registered again on every resume, so pausing must remove it.
        mSensorManager.unregisterListener(myListener);
        resetState();
        if (mPermissionHelper != null) {
            mPermissionHelper.dismiss();
        }
    }

    @Override
    protected void onChildStop() {

    }

    @Override
    protected void onChildDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPermissionHelper != null) {
            // Rebuilds any open permission dialog so it matches the new configuration.
            mPermissionHelper.recreateDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result counts as a denial; the screen finishes 200 ms later through the
            // handler.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 200);
            }
        }
    }

    @Override
    protected boolean setFullScreen() {
        return SystemBarUtils.isNavigationBarVisible(this);
    }

    @Override
    protected boolean handleContentTouch() {
        // Calls processToolbar on every content touch and reports the touch as handled.
        processToolbar();
        return true;
    }

    private void displayTransition() {
        // Transitions are spaced at least 1500 ms apart.
        if (mLastTransitionTime == 0 || System.currentTimeMillis() - mLastTransitionTime
                >= 1500.0) {
            long duration = 410;
            // Skips when visibility does not match the current mode. For example, after entering
            // portrait the level stays visible until the fade ends.
            if (!mIsProtrait && mLevel.getVisibility() != View.VISIBLE ||
                    mIsProtrait && mLevel.getVisibility() == View.VISIBLE) {
                return;
            }
            mLastTransitionTime = System.currentTimeMillis();

            // Alpha runs 1→0 when entering portrait and 0→1 when leaving. The level and mask
            // follow the value and the portrait view follows 1 minus it.
            float startAlpha = 1f, endAlpha = 0f;
            if (mIsProtrait) {
                startAlpha = 0f;
                endAlpha = 1f;
            }
            mLevel.setVisibility(View.VISIBLE);
            mLevel.setAlpha(startAlpha);
            mProtrait.setVisibility(View.VISIBLE);
            mProtrait.setAlpha(endAlpha);
            mMaskView.setVisibility(View.VISIBLE);
            mMaskView.setAlpha(startAlpha);
            ValueAnimator levelAniamtor = ValueAnimator.ofFloat(startAlpha, endAlpha);
            levelAniamtor.setDuration(duration);
            levelAniamtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mLevel.setAlpha(value);
                    mProtrait.setAlpha(1f - value);
                    mLevel.setRollTranslationX(value);
                    mMaskView.setAlpha(value);
                }
            });
            levelAniamtor.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The mode flips at the start of the fade, so sensor events during the
                    // animation already see the new mode. The camera preview appears only in
                    // portrait.
                    mIsProtrait = !mIsProtrait;
                    mPreviewView.setAlpha(mIsProtrait ? 1 : 0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once faded out, the level view is GONE in portrait, and the portrait view is
                    // GONE in level mode.
                    if (mIsProtrait) {
                        mProtrait.setVisibility(View.VISIBLE);
                        mLevel.setVisibility(View.GONE);
                        mMaskView.setVisibility(View.GONE);
                        buildUsageStats("level_protrait");
                    } else {
                        mProtrait.setVisibility(View.GONE);
                        mLevel.setVisibility(View.VISIBLE);
                        mMaskView.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            levelAniamtor.start();
        }
    }

    /**
     * Must run before onChildResume, which uses the sensor manager, handler and permission helper
     * created here.
     */
    private void init() {
        mWindowManager = new WindowManager(this);
        // The handler holds the activity weakly, so pending messages don't keep the activity
        // alive.
        final WeakReference<LevelActivity> weakReference =
                new WeakReference<>(this);
        mHandler = new LevelHandler(weakReference);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mOriSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mLevel = this.findViewById(R.id.level_view);
        mProtrait = this.findViewById(R.id.portrait_view);
        mMaskView = findViewById(R.id.mask_view);
        mMaskView.setVisibility(View.GONE);
        mIsProtrait = false;

        setTitle(R.string.level);
        getSupportActionBar().setTitle(R.string.level);

        mPreviewView = findViewById(R.id.level_camera_view);
        mPreviewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        resetState();

        mPermissionHelper = new PermissionRequester();
        mPermissionHelper.setTitle(getString(R.string.permission_request_title,
                getString(R.string.permission_camera)));
        mPermissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.level)));

        mVibrator = (Vibrator) getApplication().getSystemService(
                android.content.Context.VIBRATOR_SERVICE);
    }

    /**
     * Upright feedback applies only in portrait mode. A rounded roll of 89 or more, or exactly 0,
     * qualifies. For example, 88 clears the highlight, while 90 either keeps the steady highlight
     * or starts a 100 ms steadiness check.
     */
    private void performFeedbackIfNeed() {
        if (mIsCheckingForFeedback || !mIsProtrait) {
            mProtrait.setCanChangeColor(false);
            return;
        }
        // Moving more than one degree from the stamped roll re-arms the haptic for the next steady
        // reading.
        if (Math.abs(mRoll - mRollStamp) > 1) {
            mLock = false;
        }

        if (mRoll < 89 && mRoll != 0) {
            mIsPermanent = false;
            mProtrait.setCanChangeColor(false);
            return;
        }
        if (mIsPermanent) {
            mProtrait.setCanChangeColor(true);
            return;
        }
        this.mRollStamp = mRoll;
        this.mIsCheckingForFeedback = true;
        int feedbackduration = 100;
        mHandler.postDelayed(checkForFeedback, feedbackduration);
    }

    /**
     * Restores level mode: the level is opaque and visible, the portrait view is hidden, and the
     * preview stays visible but fully transparent. The null checks let it run before the views are
     * found.
     */
    private void resetState() {
        if (mLevel != null) {
            mLevel.setAlpha(1);
            mLevel.setVisibility(View.VISIBLE);
            mLevel.setRollTranslationX(1f);
        }
        if (mProtrait != null) {
            mProtrait.setVisibility(View.GONE);
        }
        if (mPreviewView != null) {
            mPreviewView.setVisibility(View.VISIBLE);
            mPreviewView.setAlpha(0);
        }
    }

    /**
     * Binding happens asynchronously on the main executor once the provider is ready. Any failure
     * leaves mCanShowCamera false, so the portrait mode stays unreachable.
     */
    private void setUpCamera(Context context) {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(() -> {
            try {
                mCameraProvider = cameraProviderFuture.get();
                if (mCameraProvider == null) {
                    mCanShowCamera = false;
                    Log.e(TAG, "Unable to setUpCamera CameraProvider is null");
                    return;
                }
                // Get screen metrics to calculate aspect ratio
                Rect screenBounds = mWindowManager.getCurrentWindowMetrics().getBounds();
                Log.i(TAG, "Screen metrics: " + screenBounds.width() + " x " + screenBounds.height());
                // The aspect ratio comes from the current window bounds, and the preview and image
                // capture share it and the display rotation.
                int aspectRatio = MirrorXFragment.MirrorUtils.chooseAspectRatio(screenBounds.width(), screenBounds.height());

                Log.i(TAG, "Preview aspect ratio: " + aspectRatio);

                int rotation = mPreviewView.getDisplay().getRotation();
                Preview preview = new Preview.Builder()
                        .setTargetAspectRatio(aspectRatio)
                        .setTargetRotation(rotation)
                        .build();
                mImageCapture = new ImageCapture.Builder()
                        .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetAspectRatio(aspectRatio)
                        .setTargetRotation(rotation)
                        .build();
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();
                // Clears earlier use cases, since binding runs again on each resume.
                mCameraProvider.unbindAll();

                // Binding to this activity's lifecycle lets the camera stop and start with it.
                mCameraProvider.bindToLifecycle(this, cameraSelector,
                        preview, mImageCapture);
                preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
                mCanShowCamera = true;
            } catch (Exception exception) {
                Log.e(TAG, "Unable to setUpCamera", exception);
                mCanShowCamera = false;
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Enters portrait when tilted past 50 degrees of pitch and leaves below 30; both require a
     * roll under 40. The gap gives hysteresis: a pitch of 40 never switches either way.
     */
    private void showProtraitIfNeed(float pitch, float roll) {
        if (((!mIsProtrait && Math.abs(pitch) > 50 && mCanShowCamera) ||
                (mIsProtrait && Math.abs(pitch) < 30)) && Math.abs(roll) < 40) {
            displayTransition();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button ends the whole process.
     */
    private void showSensorErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.sensor_error_message))
                .setPositiveButton(getString(R.string.sensor_error_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Tries the device haptic first and falls back to a 50 ms vibration only when that fails on a
     * model not excluded.
     */
    private void vibrate() {
        boolean performHapticFeedbackLw =
                DeviceUtils.performLwHapticFeedback(mLevel, 31011);
        Log.d(TAG,
                "vibrate: performHapticFeedbackLw=" + performHapticFeedbackLw + " BuildConfig.FLAVOR="
                        + " thread=" + ThreadUtils.getThreadName());
        if (!performHapticFeedbackLw && DeviceUtils.isModelNotExcluded()) {
            int durationInMS = 50;
            mVibrator.vibrate(durationInMS);
        }
    }

    /**
     * Holds the activity weakly so a queued vibration does nothing once the activity is gone.
     */
    private static class WeakVibrateTask implements Runnable {
        private WeakReference weakReference;

        WeakVibrateTask(LevelActivity owner) {
            this.weakReference = new WeakReference(owner);
        }

        @Override
        public void run() {
            LevelActivity owner = (LevelActivity) weakReference.get();
            if (owner != null) {
                owner.vibrate();
            }
        }
    }

    /**
     * Runs feedback and finish requests on the handler's thread, getting the activity through a
     * weak reference.
     */
    private static class LevelHandler extends Handler {
        WeakReference<LevelActivity> mWeakReference = null;

        public LevelHandler(WeakReference<LevelActivity> weakReference) {
            mWeakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            LevelActivity levelActivity = mWeakReference.get();
            switch (msg.what) {
                case UPDATE_UI_IF_NEED:
                    break;
                // Highlights the portrait view and, unless locked, plays one haptic and locks. The
                // pending-check flag is cleared either way.
                case PEFORM_FEEDBACK: {
                    if (levelActivity.mIsProtrait && levelActivity.mProtrait != null) {
                        levelActivity.mProtrait.setCanChangeColor(true);
                        if (!levelActivity.mLock) {
                            levelActivity.mLock = true;
                            boolean performHapticFeedbackLw =
                                    DeviceUtils.performLwHapticFeedback(levelActivity.mLevel,
                                            31011);
                            if (!performHapticFeedbackLw && DeviceUtils.isModelNotExcluded()) {
                                int durationInMS = 50;
                                levelActivity.mVibrator.vibrate(durationInMS);
                            }
                        }
                    }
                    levelActivity.mIsCheckingForFeedback = false;
                    break;
                }
                case CENTER_FEEDBACK:
                    // The center vibration is handed to ThreadUtils.execute.
                    ThreadUtils.execute(new LevelActivity.WeakVibrateTask(levelActivity));
                    break;
                case FINISH_ACTIVITY:
                    levelActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
