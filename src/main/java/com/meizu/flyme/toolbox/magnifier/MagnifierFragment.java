/*
 * Shows the magnifier screen: a live camera preview, a zoom seek bar flanked by shrink and enlarge
 * icons, a flash button, and a toolbar and bottom panel that slide out of view on a preview tap or
 * 900 ms after the view is created. onViewCreated wires the widgets and creates a CameraPresenter,
 * which registers itself as cameraControl. Zoom runs in a loop: user moves of the seek bar become
 * a zoom fraction sent to the presenter, and camera zoom reports come back through
 * onZoomStateChanged to move the bar. The tracking flag and the presenter's animate flag keep a
 * drag from being fought by its own reports. Each change of progress also drives the icon scale
 * animations through scaleState.
 */
package com.meizu.flyme.toolbox.magnifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.camera.core.TorchState;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.fragment.app.Fragment;

import com.meizu.common.renderer.drawable.RenderDrawable;
import com.meizu.common.renderer.effect.EffectRenderer;
import com.meizu.flyme.toolbox.activity.FuncBaseActivity;
import com.meizu.flyme.toolbox.activity.MagnifierActivity;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.widget.Toolbar;

public class MagnifierFragment extends Fragment implements MagnifierView, SeekBar.OnSeekBarChangeListener {
    private SeekBar zoomSeekBar;
    private ImageView flashLightView;
    private PreviewView previewView;
    private CameraControl cameraControl;
    private Toolbar toolbar;
    private ScaleAnimation zoomInAnimation;
    private ScaleAnimation zoomOutAnimation;
    /**
     * 0 means neither icon is enlarged, 1 means the shrink icon is shown at 1.3 times its size,
     * and 2 means the enlarge icon is.
     */
    private int scaleState = 0;
    private View scaleSmallView, scaleBigView, bottomPanel;
    private ViewPropertyAnimatorCompatSet barsAnimator;
    /**
     * True while the user's finger is on the seek bar; onZoomStateChanged leaves the bar alone
     * then.
     */
    private boolean tracking = false;
    /**
     * Progress at the previous change, used to tell the direction of movement; it is reset from
     * the bar in onViewCreated and at each touch start.
     */
    private int lastProgress = 50;

    /**
     * Views are set GONE only once the slide-out has finished, so the hide animation stays
     * visible.
     */
    private final ViewPropertyAnimatorListener hideBarsListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            toolbar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            flashLightView.setVisibility(View.GONE);
        }
    };

    /**
     * Views are made visible at the start so the slide-in can be seen; clearing barsAnimator at
     * the end marks that no show is running.
     */
    private final ViewPropertyAnimatorListener showBarsListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(View view) {
            toolbar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            flashLightView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(View view) {
            barsAnimator = null;
        }
    };

    /**
     * Posted from onViewCreated; it returns early when the fragment is detached or the activity
     * reports it cannot handle its bars, and it leaves the system bars alone in window mode.
     */
    protected Runnable autoHideRunnable = () -> {
        final MagnifierActivity activity = (MagnifierActivity) getActivity();
        if (activity == null || !activity.canProcessToolbarNavigationBar() || activity.getSupportActionBar() == null) {
            return;
        }
        if (!activity.isWindowMode())  {
            SystemBarUtils.setImmersiveMode(activity.getWindow(), false);
        }
        hideBars();
    };

    /**
     * clearAnimation detaches the fill-after scale animations, so both icons drop back to normal
     * size; this runs when the fragment pauses.
     */
    private void stopScaleAnimations() {
        scaleSmallView.clearAnimation();
        scaleBigView.clearAnimation();
    }

    /**
     * Reverts whichever icon the last progress change enlarged, using the zoom-out animation,
     * passes buildUsageStats a label for the direction, and returns scaleState to 0; with
     * scaleState 0 it only resets the state.
     */
    private void finishScaleAnimation() {
        final MagnifierActivity activity = (MagnifierActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (scaleState == 2) {
            scaleSmallView.setAnimation(null);
            scaleBigView.startAnimation(zoomOutAnimation);
            activity.buildUsageStats("click_magnifier_scale_zoom", "magnifier_enlarge_zoom");
        }

        if (scaleState == 1) {
            scaleBigView.setAnimation(null);
            scaleSmallView.startAnimation(zoomOutAnimation);
            activity.buildUsageStats("click_magnifier_scale_zoom", "magnifier_shrink_zoom");
        }
        scaleState = 0;
    }

    @SuppressLint("RestrictedApi")
    public void hideBars() {
        // Cancelling the running show or hide first stops two bar animations from driving the same
        // views.
        if (barsAnimator != null) {
            barsAnimator.cancel();
        }
        // A toolbar that is still VISIBLE, even mid-hide, starts a fresh hide from wherever the
        // views are; a GONE one is left as is.
        if (toolbar.getVisibility() == View.VISIBLE) {
            // Offsets equal to the bars' heights move the toolbar fully above, and the panel fully
            // below, their places; for example, a 150 px toolbar gets translationY -150.
            final int topBarTranslationY = - toolbar.getHeight();
            final int bottomBarTranslationY = bottomPanel.getHeight();

            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat topBarAnim = ViewCompat.animate(toolbar)
                    .translationY(topBarTranslationY);
            topBarAnim.setInterpolator(FuncBaseActivity.INTERPOLATOR_TRANSLATION_HIDE);
            set.play(topBarAnim);
            set.play(ViewCompat.animate(toolbar).alpha(0.0f));

            ViewPropertyAnimatorCompat bottomBarAnim = ViewCompat.animate(bottomPanel).translationY(bottomBarTranslationY);
            bottomBarAnim.setInterpolator(FuncBaseActivity.INTERPOLATOR_TRANSLATION_HIDE);
            set.play(bottomBarAnim);

            set.play(ViewCompat.animate(flashLightView).alpha(0.0f));
            set.setInterpolator(FuncBaseActivity.INTERPOLATOR_ALPHA);
            set.setDuration(FuncBaseActivity.TOOLBAR_ANIMATION_DURATION);
            set.setListener(hideBarsListener);
            set.start();
            this.barsAnimator = set;
        }
    }

    public void toggleBars() {
        final MagnifierActivity activity = (MagnifierActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Toolbar visibility is the only record of whether the bars are showing; INVISIBLE matches
        // neither branch and is ignored.
        if (activity.canProcessToolbarNavigationBar() && toolbar != null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                SystemBarUtils.setImmersiveMode(activity.getWindow(), false);
                hideBars();
            } else if (toolbar.getVisibility() == View.GONE) {
                SystemBarUtils.setImmersiveMode(activity.getWindow(), true);
                showBars();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void showBars() {
        if (barsAnimator != null) {
            barsAnimator.cancel();
        }
        // Acts only when the bars are fully hidden; the offscreen positions and zero alpha are set
        // up front so the slide-in always starts from the hidden pose, even after a cancelled
        // hide.
        if (toolbar.getVisibility() == View.GONE) {
            final int topBarTranslationY = -toolbar.getHeight();
            final int bottomBarTranslationY = bottomPanel.getHeight();
            ViewCompat.setTranslationY(toolbar, topBarTranslationY);
            ViewCompat.setTranslationY(bottomPanel, bottomBarTranslationY);
            ViewCompat.setAlpha(toolbar, 0f);
            ViewCompat.setAlpha(flashLightView, 0f);

            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat topBarAnim = ViewCompat.animate(toolbar).translationY(0)
                    .setInterpolator(FuncBaseActivity.INTERPOLATOR_TRANSLATION_SHOW);
            set.play(topBarAnim);
            set.play(ViewCompat.animate(toolbar).alpha(1));
            set.play(ViewCompat.animate(flashLightView).alpha(1));

            ViewPropertyAnimatorCompat bottomBarAnim = ViewCompat.animate(bottomPanel).translationY(0)
                    .setInterpolator(FuncBaseActivity.INTERPOLATOR_TRANSLATION_SHOW);
            set.play(bottomBarAnim);
            ViewCompat.animate(bottomPanel).alpha(1);

            set.setInterpolator(FuncBaseActivity.INTERPOLATOR_ALPHA);
            set.setDuration(FuncBaseActivity.TOOLBAR_ANIMATION_DURATION);
            set.setListener(showBarsListener);
            set.start();
            barsAnimator = set;
        }
    }

    public void onClick(View view) {
        if (cameraControl == null || zoomSeekBar == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.flash_light:
                cameraControl.toggleTorch();
                break;
            case R.id.img_scale_big:
                // Steps zoom up by a tenth of the bar, capped at 1: at progress 95 of 100 this
                // gives 1.05, which is sent as 1.0.
                final float scaleUp = (float) zoomSeekBar.getProgress() / zoomSeekBar.getMax() + 0.1f;
                final float zoomUp = scaleUp > 1 ? 1 : scaleUp;
                cameraControl.setZoomFraction(zoomUp, true);
                finishScaleAnimation();
                break;
            case R.id.img_scale_small:
                // Same step downward with a floor of 0: progress 5 of 100 gives -0.05, which is
                // sent as 0.
                final float scaleDown = (float) zoomSeekBar.getProgress() / zoomSeekBar.getMax() - 0.1f;
                final float zoomDown = scaleDown < 0 ? 0 : scaleDown;
                cameraControl.setZoomFraction(zoomDown, true);
                finishScaleAnimation();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magnifier, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScaleAnimations();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Upward movement enlarges the enlarge icon and shrinks the other back if it was the
        // enlarged one; in state 2 nothing happens, so the animation is not restarted on every
        // tick of a drag.
        if (progress > lastProgress) {
            if (scaleState == 1 || scaleState == 0) {
                if (scaleState == 0) {
                    scaleSmallView.setAnimation(null);
                } else {
                    scaleSmallView.startAnimation(zoomOutAnimation);
                }
                scaleBigView.startAnimation(zoomInAnimation);
                scaleState = 2;
            }
        }
        // Mirror case for downward movement, ending in state 1.
        if (progress < lastProgress) {
            if (scaleState == 2 || scaleState == 0) {
                if (scaleState == 0) {
                    scaleBigView.setAnimation(null);
                } else {
                    scaleBigView.startAnimation(zoomOutAnimation);
                }
                scaleSmallView.startAnimation(zoomInAnimation);
                scaleState = 1;
            }
        }
        lastProgress = progress;

        // Only user changes, including key presses stepping by 5, are sent to the camera;
        // setProgress from onZoomStateChanged arrives with fromUser false, so it does not loop
        // back. Passing false for animate keeps the resulting zoom report from being pushed back
        // onto the bar mid-drag.
        if (fromUser) {
            final float fraction = (float) progress / zoomSeekBar.getMax();
            cameraControl.setZoomFraction(fraction, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Resyncs the direction baseline so the first move of this drag is compared with where the
        // thumb actually was.
        lastProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Lifting the finger reverts the icon enlarged during the drag and records the usage
        // event.
        finishScaleAnimation();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MagnifierActivity activity = (MagnifierActivity) getActivity();
        final Context appContext = activity.getApplicationContext();
        toolbar = activity.getToolbar();

        previewView = view.findViewById(R.id.magnifier_preview);
        // Returning false leaves the touch to the PreviewView, so the pinch-to-zoom and
        // tap-to-focus enabled in CameraPresenter still work; a finger lift also toggles the bars.
        previewView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleBars();
            }
            return false;
        });
        flashLightView = view.findViewById(R.id.flash_light);
        flashLightView.setOnClickListener(this::onClick);
        zoomSeekBar = view.findViewById(R.id.seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        zoomSeekBar.setKeyProgressIncrement(5);
        scaleSmallView = view.findViewById(R.id.img_scale_small);
        scaleSmallView.setOnClickListener(this::onClick);

        scaleBigView = view.findViewById(R.id.img_scale_big);
        scaleBigView.setOnClickListener(this::onClick);

        EffectRenderer.initialize(appContext);
        bottomPanel = view.findViewById(R.id.bottom_panel);
        bottomPanel.setOnClickListener(this::onClick);
        final RenderDrawable backgroundDrawable = new RenderDrawable();
        backgroundDrawable.setColor(0x0A0A0A);
        backgroundDrawable.setEffectEnabled(true);
        bottomPanel.setBackground(backgroundDrawable);

        zoomInAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnimation.setFillAfter(true);
        zoomInAnimation.setDuration(300);

        zoomOutAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomOutAnimation.setFillAfter(true);
        zoomOutAnimation.setDuration(300);

        // Growing the panel by the navigation bar height keeps its controls above that bar; the
        // cast assumes the panel sits in a RelativeLayout.
        if (SystemBarUtils.isNavigationBarVisible(activity)) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            lp.height += SystemBarUtils.getNavigationBarHeight(activity);
            bottomPanel.setLayoutParams(lp);
        }
        // One-shot auto-hide of the bars 900 ms after the screen appears.
        bottomPanel.postDelayed(autoHideRunnable, 900);
        lastProgress = zoomSeekBar.getProgress();
        // The bar's current position becomes the starting zoom; for example, progress 50 of 100
        // gives 0.5, which is applied once the first zoom report arrives.
        final float zoomFraction = (float) lastProgress / zoomSeekBar.getMax();

        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        // The presenter is not kept in a field; it is reachable only as cameraControl, which its
        // constructor sets.
        new CameraPresenter(appContext, this).bindCamera(this, previewView, zoomFraction);
    }

    //camera
    @Override
    public void onTorchStateChanged(Integer state) {
        final MagnifierActivity activity = (MagnifierActivity) getActivity();
        if (activity == null) {
            return;
        }
        // A usage event is recorded only when the torch turns on.
        if (state == TorchState.ON) {
            flashLightView.setContentDescription(getResources().getString(R.string.magnifier_flash_light_close));
            flashLightView.setImageDrawable(getResources().getDrawable(R.drawable.magnifier_flashlight_on));
            activity.buildUsageStats("click_magnifier_flashlight");
        } else {
            flashLightView.setContentDescription(getResources().getString(R.string.magnifier_flash_light_open));
            flashLightView.setImageDrawable(getResources().getDrawable(R.drawable.magnifier_flashlight_off));
        }
    }

    @Override
    public void onZoomStateChanged(ZoomState state) {
        final float currentZoomRatio = state.getZoomRatio();
        final float maxZoomRatio = state.getMaxZoomRatio();
        final float minZoomRatio = state.getMinZoomRatio();
        // Inverse of the presenter's mapping: with min 1, max 8, ratio 4.5 and a bar max of 100,
        // progress is (3.5 / 7) * 100 = 50, truncated to int.
        final int progress = (int) (((currentZoomRatio - minZoomRatio) / (maxZoomRatio - minZoomRatio)) * zoomSeekBar.getMax());
        // Skipping while tracking keeps the camera's reports from moving the thumb under the
        // user's finger.
        if (progress != lastProgress && !tracking) {
            zoomSeekBar.setProgress(progress);
        }
    }

    @Override
    public void setCameraControl(CameraControl cameraControl) {
        this.cameraControl = cameraControl;
    }
}
