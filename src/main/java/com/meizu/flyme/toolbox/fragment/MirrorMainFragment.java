/*
 * Runs a front-camera mirror screen. On resume it opens the first front camera and shows a
 * filtered live preview. The user can pick a distortion effect from a grid, change the window
 * brightness, and take a photo. CameraDevice callbacks set previewStarted and cameraState, but the
 * preview itself only starts through startPreviewRunnable, and only once the camera is open and
 * the fragment is running. Choosing an effect shrinks the preview container onto the selected grid
 * cell and later grows it back, with inEffectSelector gating clicks and back presses. A capture
 * goes from TakePictureCallback to MirrorHandler (which shows the loading dialog) to
 * TakePictureTask, which re-applies the effect to the full image off the UI thread, rotates,
 * mirrors and saves it, then opens a share fragment and starts a media scan.
 */
package com.meizu.flyme.toolbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meizu.common.renderer.drawable.RenderDrawable;
import com.meizu.flyme.toolbox.activity.MirrorActivity;
import com.meizu.flyme.toolbox.model.MirrorEffect;
import com.meizu.flyme.toolbox.model.MirrorEffectFactory;
import com.meizu.flyme.toolbox.util.AnimInterpolators;
import com.meizu.flyme.toolbox.util.BitmapMirrorUtils;
import com.meizu.flyme.toolbox.util.CameraErrorDialogs;
import com.meizu.flyme.toolbox.util.CameraDevice;
import com.meizu.flyme.toolbox.util.CameraUtils;
import com.meizu.flyme.toolbox.util.ImageUtils;
import com.meizu.flyme.toolbox.util.Logger;
import com.meizu.flyme.toolbox.util.MediaScanner;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.widget.BrightnessSeekBar;
import com.meizu.flyme.toolbox.widget.MirrorPreviewContainer;
import com.meizu.flyme.toolbox.widget.MirrorPreviewRenderView;
import com.meizu.flyme.toolbox.widget.MirrorRenderView;
import com.meizu.media.effects.filters.RenderEngine;
import com.meizu.media.effects.filters.RenderObject;
import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterFactory;
import com.meizu.media.renderer.filter.FilterFactory.FilterType;
import com.meizu.media.renderer.render.FilterRender;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MirrorMainFragment extends Fragment implements MirrorActivity.Callback, CameraDevice.CameraListener {

    private static final String TAG = "MirrorMainFragment";
    /**
     * Bundle key for the index of the chosen effect in effects; written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String BUNDLE_EFFECT_POSITION = "selected_effect_position";

    /**
     * Message codes handled by MirrorHandler.handleMessage: one shows the loading dialog, the
     * other asks for the preview to restart.
     */
    private static final int START_LOADING = 1;
    private static final int START_PREVIEW_DELAY = 2;

    /**
     * Values of cameraState; TakePictureCallback.isReady only allows a capture while it equals
     * CAM_STATE_PREVIEW.
     */
    private static final int CAM_STATE_OPENED = 0;
    private static final int CAM_STATE_PREVIEW = 1;
    private static final int CAMERA_STATE_STOP = 2;
    /**
     * Values of activityState; startPreviewRunnable and TakePictureTask.onPostExecute act only
     * while it is APP_STATE_RUNNING.
     */
    private static final int APP_STATE_INIT = 0;
    private static final int APP_STATE_RUNNING = 1;
    private static final int APP_STATE_PAUSE = 2;
    /**
     * Durations in milliseconds for sliding the control panel in and out in animateControlPanel.
     */
    private static final int FADE_IN_DURATION = 250;
    private static final int FADE_OUT_DURATION = 250;

    private View rootView;
    private MirrorActivity mirrorActivity;
    private CameraDevice cameraDevice = null;
    private MirrorPreviewContainer previewContainer;
    private MirrorPreviewRenderView previewRenderView;
    /**
     * Engine used only to filter captured photos in TakePictureTask; the live preview goes through
     * FilterRender instead. It is released in onDestroy.
     */
    private com.meizu.media.effects.filters.RenderEngine renderEngine;
    /**
     * Filled once by initEffects in a fixed order, so an index here is also the grid position and
     * the value saved under BUNDLE_EFFECT_POSITION.
     */
    private ArrayList<MirrorEffect> effects = new ArrayList<MirrorEffect>();
    private MirrorEffectFactory effectFactory;
    private GridView effectGridView;
    private EffectGridAdapter effectAdapter;
    private View controlContent;
    private BrightnessSeekBar brightnessSeekBar;
    private Toolbar titleBar;
    private ImageView switchEffectButton;
    private ImageView takePicButton;
    private ImageView brightnessSettingButton;
    private TakePictureCallback takePictureCallback;
    private MirrorHandler mirrorHandler;
    private com.meizu.common.app.LoadingDialog loadingDialog;
    private ControlClickListener clickListener = new ControlClickListener();

    private MediaScanner mediaScanner;
    /**
     * Set in onPreviewStarted; while it is true, opening the effect selector removes any pending
     * autoHideRunnable so the controls do not hide mid-transition.
     */
    private boolean autoHideScheduled = false;
    /**
     * Armed in onCreateView and consumed by the next onPreviewStarted, so the delayed auto-hide is
     * posted only for the first preview after the view is created.
     */
    private boolean pendingInitialAutoHide = false;
    /**
     * Starts at -1, which matches none of the CAM_STATE constants, so captures are refused until
     * the preview has reported that it started.
     */
    private int cameraState = -1;
    private int cameraId;
    /**
     * Replaced in onCameraOpened by the orientation the camera display was set to; TakePictureTask
     * uses it to rotate the photo, to choose the mirror direction, and in setMirrorCenter.
     */
    private int previewRotation = 270;
    private int activityState;
    private boolean inEffectSelector;
    /**
     * Visibility of the brightness row (controlTop) saved when the selector opens, and restored
     * when the preview finishes growing back.
     */
    private int savedControlVisibility = View.GONE;
    private MirrorEffect currentEffect;
    /**
     * True only after a successful camera open; cleared in onPause and when opening fails. The
     * surface callback and startPreviewRunnable both check it before starting the preview.
     */
    private boolean previewStarted;
    private ViewPropertyAnimatorCompat effectNameAnimator;
    private ControlPanelAnimatorListener controlAnimatorListener = new ControlPanelAnimatorListener();
    private ViewPropertyAnimatorCompatSet controlAnimatorSet;
    private EffectNameAnimatorListener effectNameAnimatorListener = new EffectNameAnimatorListener();
    private ImageView brightnessLightButton;
    private ImageView brightnessDarkButton;
    private View controlTop;
    private AlertDialog errorDialog;

    /**
     * Read and reset by the system UI listener built in the constructor, where it decides whether
     * the controls become visible.
     */
    boolean pendingSystemUiHide = false;

    /**
     * Posted 450 ms after the first preview start. It deactivates the grid previews, hides the
     * controls and the custom title bar, and drops the window background.
     */
    private Runnable autoHideRunnable = new Runnable() {
        public void run() {
            Logger.logInfo(TAG,"mAutoHideControlPanels hideControlPanels");
            autoHideScheduled = false;
            setPreviewActivated(false);
            setControlsVisible(false);
            mirrorActivity.customTitleBarAnimateToVisibility(View.GONE);
            mirrorActivity.setWindowBackgroundVisibility(View.GONE);
        }
    };

    /**
     * Re-checks its conditions when it runs, because it is posted and may fire after onPause has
     * cleared previewStarted. The grid adapter is attached here because onPause detaches it, so
     * grid items, which share the preview's renderer core, are only rebuilt once the preview is
     * running again.
     */
    private Runnable startPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewStarted && activityState == APP_STATE_RUNNING) {
                Logger.logInfo(TAG, "mStartPreviewRunnable startPreview");
                previewRenderView.startPreview();
                if(effectGridView.getAdapter() == null) {
                    effectGridView.setAdapter(effectAdapter);
                }
            }
        }
    };

    /**
     * Clicks are ignored outside selector mode. The filter is rebuilt only when a different effect
     * is picked, but every accepted click closes the selector with animation and records the
     * chosen mode.
     */
    private final AdapterView.OnItemClickListener effectItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo(TAG, "mEffectGridItemClickListener----onItemClick----"+position);
            if(!inEffectSelector){
                return;
            }
            MirrorEffect newEffect = effects.get(position);
            if(currentEffect != newEffect){
                currentEffect = newEffect;
                applyPreviewFilter();
            }
            exitEffectSelector(true);
            reportEffectUsage(currentEffect);
        }
    };

    /**
     * Restarts the preview when the surface becomes available again. It does nothing before the
     * camera is open, because onCameraOpened posts the start itself.
     */
    private MirrorPreviewRenderView.MirrorPreviewListener previewViewListener = new MirrorPreviewRenderView.MirrorPreviewListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.logInfo(TAG, "mMirrorPreviewViewListener----onSurfaceTextureAvailable----");
            if (!previewStarted) {
                return;
            }
            if (previewContainer != null) {
                // Removes the pending start before posting, so at most one start is queued when
                // surface and camera callbacks arrive close together.
                previewContainer.removeCallbacks(startPreviewRunnable);
                previewContainer.postOnAnimation(startPreviewRunnable);
            }
        }

        @Override
        public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        }

    };

     /**
      * Reacts to the preview container's shrink and grow animations. VISIBLE means the preview has
      * grown back, so the selector state is reset; any other value means it has shrunk into the
      * grid cell.
      */
     private MirrorPreviewContainer.AnimationListener previewAnimationListener
    = new MirrorPreviewContainer.AnimationListener() {

          @Override
          public void onAnimationEnd(int newVisibility) {
              if(newVisibility == View.VISIBLE) {
                  // Exiting effect selector
                  mirrorActivity.setWindowBackgroundVisibility(View.GONE);
                  setPreviewActivated(false);
                  effectGridView.setVisibility(View.GONE);
                  previewContainer.setVisibility(View.VISIBLE);
                  inEffectSelector = false;
                  switchEffectButton.setEnabled(true);
                  takePicButton.setEnabled(true);
                  controlTop.setVisibility(savedControlVisibility);
              }else{
                  previewContainer.setVisibility(View.GONE);
                  effectGridView.setVisibility(View.VISIBLE);
                  // The adapter position is used directly as the child index, so the cell is found
                  // only when the grid's first child is position 0; if it is null,
                  // animateEffectName just cancels any running name animation.
                  int currentEffectPos = currentEffect.getPosition();
                  View griditem = effectGridView.getChildAt(currentEffectPos);
                  animateEffectName(griditem, View.VISIBLE);
              }
          }

          @Override
          public void onAnimationStart(int newVisibility) {
              setPreviewActivated(true);
              mirrorActivity.setWindowBackgroundVisibility(View.VISIBLE);
              if (newVisibility == View.GONE) {
                  // Enter effect selector
                  effectGridView.setVisibility(View.VISIBLE);
              }
          }
    };

    /**
     * Needs the on-screen bounds of the selected grid cell as the target for shrinking the
     * preview. If the grid has no laid-out child there yet, it makes the grid visible, waits for
     * one layout pass and posts itself again, repeating until the cell exists.
     */
    private Runnable showEffectSelectorRunnable = new Runnable() {

        @Override
        public void run() {
            Rect itemRect = new Rect();
            boolean hasItem = getSelectedItemRect(itemRect);

            Log.d(TAG, "run: hasItem=" + hasItem);
            if (!hasItem) {
                effectGridView.setVisibility(View.VISIBLE);
                effectGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removes itself first, so each failed attempt reacts to exactly one
                        // layout change.
                        effectGridView.removeOnLayoutChangeListener(this);
                        if(previewContainer != null){
                            previewContainer.postOnAnimation(showEffectSelectorRunnable);
                        }
                    }
                });
                effectGridView.requestLayout();
            } else {
                // The cell was found: the controls and the custom title bar are shown for the
                // selector, then the preview starts shrinking into itemRect.
                mirrorActivity.setTitleBarContentVisibility(false);
                setControlsVisible(true);
                titleBar.setVisibility(View.VISIBLE);
                if (previewContainer != null) {
                    previewContainer.animateTo(View.GONE, itemRect);
                }
            }

        }
    };

    /**
     * Starts growing the preview back from the selected cell. If getSelectedItemRect finds no
     * cell, itemRect stays all zeros and animateTo still runs with it.
     */
    private Runnable hideEffectSelectorRunnable = new Runnable() {

        @Override
        public void run() {
            mirrorActivity.setTitleBarContentVisibility(true);
            mirrorActivity.customTitleBarAnimateToVisibility(View.GONE);
            Rect itemRect = new Rect();
            getSelectedItemRect(itemRect);
            if (previewContainer != null) {
                previewContainer.animateTo(View.VISIBLE, itemRect);
            }

        }
    };

    public MirrorMainFragment() {
        // This listener is created but never registered.
        new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    if (!inEffectSelector) {
                        showControlPanels();
                    }
                } else {
                    setControlsVisible(pendingSystemUiHide);
                    pendingSystemUiHide = false;
                }
            }
        };
    }

    /**
     * Builds a new FilterRender each time it is called: texture vertices come from the front
     * camera's orientation when a device exists, and the filter comes from the factory with the
     * current effect's preview parameters. Called after the camera opens and whenever a different
     * effect is chosen.
     */
    private void applyPreviewFilter() {
        FilterRender render = new FilterRender();
        if (cameraDevice != null) {
            render.setTexVertices(FilterRender.getVertices(cameraDevice.frontOrientation));
        }
        Filter filter = FilterFactory.getInstance().getFilter(null, currentEffect.getFilterType());
        currentEffect.sendPreviewParameters(filter);
        render.setFilter(filter);
        if (previewRenderView != null) {
            previewRenderView.setRender(render);
        }
    }

    /**
     * Called from MirrorHandler after a failed capture; the posted runnable itself checks whether
     * the preview may start.
     */
    private void startPreviewIfReady() {
        if (previewContainer != null) {
            previewContainer.postOnAnimation(startPreviewRunnable);
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * Always consumes the touch. While the activity is finishing nothing else happens. In selector
     * mode the touch goes to the activity's title bar handling. Otherwise it toggles: a showing
     * action bar means the controls and brightness row are hidden, and a hidden one means the
     * panels are shown.
     */
    @Override
    public boolean onContentViewTouch() {
        if(mirrorActivity == null || mirrorActivity.isFinishing()){
            return true;
        }
        if (inEffectSelector) {
            mirrorActivity.processCustomTitleBar();
            return true;
        }

        ActionBar actionBar = mirrorActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitleTextColor(Color.WHITE);
        }
        if(actionBar!=null&&actionBar.isShowing()){
            setControlsVisible(false);
            if(controlTop.getVisibility() == View.VISIBLE) {
                controlTop.setVisibility(View.GONE);
            }
            return true;
        }

        showControlPanels();

        return true;
    }

    /**
     * Returns early while a panel animation runs, so repeated taps do not restart it. Immersive
     * mode is only applied outside window mode.
     */
    private void showControlPanels() {
        if (controlAnimatorListener.isAnimating()) {
            return;
        }
        mirrorActivity.showToolbar();
        ActionBar actionBar = mirrorActivity.getSupportActionBar();
        // Bit test on the display options: when DISPLAY_SHOW_TITLE is not set the result is 0, so
        // the activity is told to show the title bar content.
        boolean showTitle = (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
        if (!showTitle) {
            mirrorActivity.setTitleBarContentVisibility(true);
        }
        animateControlPanel(View.VISIBLE);

        if (!mirrorActivity.isWindowMode()) {
            SystemBarUtils.setImmersiveMode(mirrorActivity.getWindow(), true);
        }

    }


    /**
     * Returns early only when asked to hide during a running animation. The flag is only passed on
     * to the immersive-mode call; in every other case the toolbar is hidden and the panel is
     * animated toward INVISIBLE.
     */
    private void setControlsVisible(boolean visible) {
        if (controlAnimatorListener.isAnimating()&&!visible) {
            return;
        }
        mirrorActivity.hideToolbar();
        animateControlPanel(View.INVISIBLE);
        if (!mirrorActivity.isWindowMode()) {
            SystemBarUtils.setImmersiveMode(mirrorActivity.getWindow(), visible);
        }

    }

    /**
     * Runs before any view exists. It restores the chosen effect index (0 when there is no saved
     * state), builds the effect list and adapter, and registers this fragment as listener on the
     * shared CameraDevice instance, so camera callbacks may arrive from then on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePictureCallback = new TakePictureCallback(this);

        int currentEffectPos = 0;
        if(savedInstanceState != null){
            currentEffectPos = savedInstanceState.getInt(BUNDLE_EFFECT_POSITION);
        }
        mirrorActivity = ((MirrorActivity)getActivity());

        effectFactory = MirrorEffectFactory.getInstance();

        initEffects(currentEffectPos);

        effectAdapter = new EffectGridAdapter();
        mirrorHandler = new MirrorHandler(this);

        activityState = APP_STATE_INIT;
        cameraDevice = CameraDevice.getInstance();
        cameraDevice.setCameraListener(this);

        // The cache directory path is passed to the engine that processes captured photos.
        renderEngine = new com.meizu.media.effects.filters.RenderEngine(mirrorActivity.getCacheDir().toString(), 2);

    }

    /**
     * The effect renderer is initialised with the application context before the layout is
     * inflated and initViews builds the render views and the RenderDrawable.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Logger.logInfo(TAG,"               onCreateView");

        com.meizu.common.renderer.effect.EffectRenderer.initialize(mirrorActivity.getApplicationContext());

        mirrorActivity.setWindowBackgroundVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.fragment_mirror_main, null);

        initViews();

        // Makes the next onPreviewStarted post the initial auto-hide of the controls.
        pendingInitialAutoHide = true;

        // From here on the activity forwards back presses and content touches to onBackPressed and
        // onContentViewTouch.
        mirrorActivity.setCallback(this);

        return rootView;
    }



    /**
     * Tears down in order: detach the surface listener, stop receiving camera callbacks, release
     * the photo engine, then release the camera device.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (previewRenderView!= null) {
            previewRenderView.removeSurfaceTextureListener();
            previewRenderView = null;
        }

        cameraDevice.setCameraListener(null);

        renderEngine.release();

        cameraDevice.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo(TAG,"               onDestroyView");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {   // Toolbar home icon click
            return handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the capture callback as exiting so isReady refuses new photos. It releases the
     * preview's hold on the camera before closing it, detaches the grid adapter so the item render
     * views go away, and closes the selector without animation.
     */
    @Override
    public void onPause() {
        super.onPause();

        Logger.logInfo(TAG, "   onPause");

        takePictureCallback.setExiting(true);

        if (cameraDevice != null) {
            Logger.logDebug(TAG, "   onPause------stopPreview");
            previewRenderView.releaseCamera();
            cameraDevice.closeCamera();
            previewStarted = false;
        }
        
        if(effectGridView!=null){
            effectGridView.setAdapter(null);
        }
        
        exitEffectSelector(false);

        activityState = APP_STATE_PAUSE;
    }

    /**
     * Called when the camera preview stops: capture and effect buttons are disabled and captures
     * are refused until onPreviewStarted.
     */
    @Override
    public void onPreviewStopped() {
        cameraState = CAMERA_STATE_STOP;
        setCaptureEnabled(false);
        takePictureCallback.setExiting(true);
    }

    /**
     * Enables capture and clears the exiting flag. The 450 ms auto-hide is posted only when
     * pendingInitialAutoHide is armed, but autoHideScheduled is set on every start.
     */
    @Override
    public void onPreviewStarted() {
        cameraState = CAM_STATE_PREVIEW;
        setCaptureEnabled(true);
        takePictureCallback.setExiting(false);
        if (pendingInitialAutoHide) {
            if (previewContainer != null) {
                previewContainer.postDelayed(autoHideRunnable, 450L);
            }
        }
        pendingInitialAutoHide = false;
        autoHideScheduled = true;
    }

    /**
     * May run off the UI thread, so dialog and button changes go through runOnUiThread, and the
     * preview start is posted through the container's animation callback.
     */
    @Override
    public void onCameraOpened(final Camera camera) {

        Log.d(TAG, "onCameraOpen: thread=" + Thread.currentThread().getName());

        if (camera != null) {
            // The returned rotation is kept for the capture pipeline; the default of 270 stays in
            // place when the camera is null.
            previewRotation = CameraUtils.setCameraDisplayOrientation(mirrorActivity, cameraId, camera);
            applyPreviewFilter();
            previewStarted = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissErrorDialog();
                }
            });
            cameraState = CAM_STATE_OPENED;
            if (previewContainer != null) {
                previewContainer.postOnAnimation(startPreviewRunnable);
            }
        } else {
            // On failure the error dialog is shown and capture disabled on the UI thread;
            // previewStarted stays false, so surface callbacks will not start a preview.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOpenCameraError();
                    setCaptureEnabled(false);
                }
            });
            previewStarted = false;
        }


    }

    @Override
    public void onCameraClosed() {
    }

    /**
     * Saves the index that onCreate reads back; it relies on currentEffect, which initEffects
     * always sets.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(BUNDLE_EFFECT_POSITION, currentEffect.getPosition());
        }
    }

    /**
     * Opens the first front camera reported; with no front camera, nothing is opened and the
     * buttons stay disabled. It also re-shows a preview container left GONE by the selector and
     * lets captures through again.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.logInfo(TAG, "MirrorMainFragment---onResume");

        if (cameraDevice != null) {
            List<Integer> frontCameraIds = cameraDevice.getFrontCameraIds();
            if (frontCameraIds != null && frontCameraIds.size() > 0) {
                cameraId = frontCameraIds.get(0);
                cameraDevice.openCamera(cameraId);
            }
        }

        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }

        if (previewContainer != null && previewContainer.getVisibility() == View.GONE) {
            previewContainer.setVisibility(View.VISIBLE);
        }

        takePictureCallback.setExiting(false);

        activityState = APP_STATE_RUNNING;
    }

    /**
     * Order matters here: the panel height is adjusted before anything else, and the preview
     * render view is set up with no shared core so that grid items can later borrow its core
     * through getRendererCore. Capture and effect buttons start disabled until onPreviewStarted.
     */
    private void initViews() {
        adjustControlContentHeight();
        previewContainer = (MirrorPreviewContainer) findChildView(R.id.preview_container);
        previewContainer.setAnimationListener(previewAnimationListener);

        previewRenderView = previewContainer.getMirrorPreviewRenderView();
        previewRenderView.init(null);
        previewRenderView.setCameraDevice(cameraDevice);
        previewRenderView.setRenderModeType(2);
        previewRenderView.setMirrorPreviewViewListener(previewViewListener);

        effectGridView = (GridView) findChildView(R.id.effect_gridview);
        effectGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        effectGridView.setOnItemClickListener(effectItemClickListener);

        switchEffectButton = (ImageView) findChildView(R.id.iv_switch_effect);
        switchEffectButton.setOnClickListener(clickListener);
        switchEffectButton.setEnabled(false);

        takePicButton = (ImageView) findChildView(R.id.iv_take_pic);
        takePicButton.setOnClickListener(clickListener);
        takePicButton.setEnabled(false);

        brightnessSeekBar = (BrightnessSeekBar) findChildView(R.id.mirror_brightness_sb);

        // Applies the seek bar's starting value right away; for example, progress 50 with max 100
        // gives a window brightness of 0.5f.
        setScreenBrightness((float)brightnessSeekBar.getProgress() / brightnessSeekBar.getMax());

        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessChangeListener());
        
        controlContent = findChildView(R.id.control_content);
        
        RenderDrawable roundRectShapeDrawable = new RenderDrawable();
        roundRectShapeDrawable.setColor(657930);
        roundRectShapeDrawable.setEffectEnabled(true);
        controlContent.setBackground(roundRectShapeDrawable);
        controlTop = findChildView(R.id.control_top);

        // Returning true keeps touches on the panel from reaching the views behind it.
        controlContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                return true; // Consume the events
            }
        });
        
        // Not cancelable; MirrorHandler shows it when a photo arrives and TakePictureTask
        // dismisses it.
        loadingDialog = new com.meizu.common.app.LoadingDialog(mirrorActivity);
        loadingDialog.setMessage(getString(R.string.take_picture_wait_msg));
        loadingDialog.setCancelable(false);
        loadingDialog.setDimAmount(0.5f);
        // The title bar belongs to the activity layout, not to rootView, so it is looked up on the
        // activity.
        titleBar = mirrorActivity.findViewById(R.id.custom_title_bar);
        titleBar.setTitleTextColor(Color.WHITE);
        brightnessDarkButton = (ImageView) findChildView(R.id.iv_brightness_dark);
        brightnessDarkButton.setOnClickListener(clickListener);
        brightnessLightButton = (ImageView) findChildView(R.id.iv_brightness_light);
        brightnessLightButton.setOnClickListener(clickListener);
        brightnessSettingButton = (ImageView) findChildView(R.id.iv_brightness);
        brightnessSettingButton.setOnClickListener(clickListener);

    }

    /**
     * When a navigation bar is shown, its height is added to the panel's layout height; for
     * example, 200 px plus a 126 px bar gives 326 px.
     */
    private void adjustControlContentHeight(){
        if (SystemBarUtils.isNavigationBarVisible(mirrorActivity)) {
            View controlContent = findChildView(R.id.control_content);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlContent.getLayoutParams();
            layoutParams.height += SystemBarUtils.getNavigationBarHeight(mirrorActivity);
            controlContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Maps every progress change, whether from the user or from the light and dark buttons, to
     * window brightness as progress divided by max. Usage is recorded only when a drag ends.
     */
    private class BrightnessChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
            float progressFloat = (float)progress / seekBar.getMax();
            setScreenBrightness(progressFloat);
        }

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar){
            mirrorActivity.buildUsageStats("click_mirror_brightness_level");
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending camera callback does not keep a
     * destroyed fragment in memory. Each method does nothing once the fragment is gone.
     */
    private static class TakePictureCallback implements CameraDevice.PictureCallback {
        private boolean exiting = false;
        WeakReference<MirrorMainFragment> fragmentRef;

        TakePictureCallback(MirrorMainFragment fragment) {
            fragmentRef = new WeakReference<MirrorMainFragment>(fragment);
        }

        @Override
        public void onPictureTaken(byte[] data) {
            Logger.logDebug(TAG, "onTakePictureCallback------isExit:"+exiting);
            MirrorMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.processTakenPicture(data);
        }

        @Override
        public boolean isReady() {
            MirrorMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            Logger.logDebug(TAG, "onPrepareTakePicture------isExit:"+exiting);
            // Both conditions must hold: not exiting (set by onPause and onPreviewStopped) and the
            // preview actually running.
            return !exiting && fragment.cameraState == CAM_STATE_PREVIEW;
        }

        @Override
        public void onCaptureFailed() {
            MirrorMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A failed capture asks for the preview to restart through the handler instead of
            // calling the fragment directly.
            fragment.mirrorHandler.sendStartPreview();
        }

        public void setExiting(boolean exiting) {
            this.exiting = exiting;
        }
    }

    /**
     * Decodes the JPEG bytes, applies the current effect with the photo engine, rotates by
     * previewRotation, mirrors and saves. Any exception makes it return null, which onPostExecute
     * treats as a failure. It reads currentEffect and previewRotation from the fragment while
     * running in the background.
     */
    private class TakePictureTask extends AsyncTask<byte[], Integer, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] data = null;
            String savePath = null;
            if (params != null && params.length > 0) {
                Logger.logDebug(TAG, "TakePictureTask--------doInBackground");
                data = params[0];
                try {
                    Bitmap originBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The normal effect skips the engine; the other effects look up the engine
                    // filter by the name set in initEffects and load its take-picture parameters.
                    if (currentEffect.getFilterType() != FilterType.FILTER_NONE) {
                        com.meizu.media.effects.filters.Filter filter = renderEngine.getFilter(currentEffect.getFilterName());
                        currentEffect.sendTakePicParameters(filter);
                        if(currentEffect.getFilterType() == FilterType.FILTER_MIRROR){
                            setMirrorCenter(filter);
                        }
                        RenderObject object = renderEngine.createRenderObjectFromBitmap(originBitmap);
                        // The region of interest covers the whole image, so the filter is applied
                        // to the full frame.
                        filter.setROI(0, 0, object.getWidth(), object.getHeight());
                        filter.process(object, null);
                        originBitmap = object.getBitmap();
                    }
                    // Rotation comes before mirroring. For 90 or 270 degrees, the default 270
                    // included, the image is flipped sideways; for 0 or 180 it is flipped upright.
                    originBitmap = CameraUtils.rotateBitmap(originBitmap, previewRotation);
                    Bitmap mirroredBitmap;
                    if (previewRotation == 90 || previewRotation == 270) {
                        mirroredBitmap = BitmapMirrorUtils.mirrorSideways(originBitmap);
                    } else {
                        mirroredBitmap = BitmapMirrorUtils.mirrorUpright(originBitmap);
                    }

                    savePath = ImageUtils.saveBitmap(getActivity().getApplicationContext(), mirroredBitmap);
                    originBitmap.recycle();
                    mirroredBitmap.recycle();
                } catch (Exception e) {
                    Logger.logError(TAG, "TakePictureTask background failed, " + e.getMessage());
                    return null;
                }
            }
            return savePath;
        }

        /**
         * A failed dismiss is only logged. With no saved path, the preview is restarted. On
         * success, the share screen replaces this fragment on the back stack only while running;
         * otherwise the capture button is turned on again. The new file is then handed to a media
         * scanner created on first use.
         */
        @Override
        protected void onPostExecute(String savePath) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.logError(TAG, "Dismiss take pick loading error -> " + e.getMessage());
            }

            if (savePath == null) {
                if(previewContainer != null) {
                    previewContainer.postOnAnimation(startPreviewRunnable);
                }
            } else{
                Logger.logDebug(TAG, "TakePictureTask--------onPostExecute------mActivityState:"+activityState);
                if (activityState == APP_STATE_RUNNING) {
                    FragmentManager fm = mirrorActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    SharePictureFragment sharePictureFragment = new SharePictureFragment();
                    sharePictureFragment.setFilePath(savePath);
                    transaction.replace(R.id.fragment_container, sharePictureFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    // Commit the transaction
                    transaction.commit();
                } else {
                    takePicButton.setEnabled(true);
                }
                switchEffectButton.setEnabled(true);

                if(mediaScanner == null) {
                    // mirrorActivity is looked up again if it is missing, because the scanner
                    // needs an application context.
                    if(mirrorActivity == null) {
                        mirrorActivity = ((MirrorActivity)getActivity());
                    }
                    mediaScanner = new MediaScanner(mirrorActivity.getApplicationContext());
                }

                mediaScanner.setScanPath(savePath);
                mediaScanner.startScan();
            }
        }
    }

    /**
     * Created in onCreate, so messages are handled on the thread whose looper was current there.
     * It holds the fragment weakly, and handler errors are logged rather than thrown.
     */
    private static class MirrorHandler extends Handler {
        private WeakReference<MirrorMainFragment> fragmentRef;

        public MirrorHandler(MirrorMainFragment fragment) {
            fragmentRef = new WeakReference<MirrorMainFragment>(fragment);
        }

        public void sendStartPreview() {
            sendEmptyMessage(START_PREVIEW_DELAY);
        }

        public void sendShowLoading() {
            sendEmptyMessage(START_LOADING);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MirrorMainFragment fragment = fragmentRef.get();
                switch (msg.what) {
                    case START_PREVIEW_DELAY:
                        if (fragment != null) {
                            fragment.startPreviewIfReady();
                        }
                        break;
                    case START_LOADING:
                        if (fragment != null) {
                            fragment.showLoading();
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.logError(TAG, "MirrorHandler receive failed, " + e.getMessage());
            }
        }
    }

    /**
     * getView writes each position onto its effect, which keeps currentEffect.getPosition in line
     * with the grid. A new item view gets a render view sharing the preview's renderer core and
     * bound to that position's effect; a recycled view keeps its first render view and effect, and
     * only its name text is updated.
     */
    private class EffectGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return effects.size();
        }

        @Override
        public Object getItem(int position) {
            return effects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MirrorEffect effect = effects.get(position);
            effect.setPosition(position);
            EffectViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(toThemedContext(mirrorActivity, true));
                convertView = inflater.inflate(R.layout.mirror_effect_grid_item, null);
                MirrorRenderView renderView = convertView.findViewById(R.id.effect_preview);
                if (cameraDevice != null) {
                    renderView.setCameraInfoOrientation(cameraDevice.frontOrientation);
                }
                renderView.bindRenderListener();

                renderView.init(previewRenderView.getRendererCore());
                renderView.setRenderModeType(2);
                renderView.setMirrorEffect(effect);
                TextView title = convertView.findViewById(R.id.effect_name);
                holder = new EffectViewHolder(renderView, title);
                convertView.setTag(holder);
            } else {
                holder = (EffectViewHolder) convertView.getTag();
            }
            holder.effectNameView.setText(effect.getName());
            Logger.logInfo(TAG, "getview:" + holder.previewView+", position:"+position);
            return convertView;
        }
    }

    /**
     * Returns null for a null context and returns non-Activity contexts unchanged; only an
     * Activity is wrapped in a themed context.
     */
    private Context toThemedContext(Context context, boolean lightTheme) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return common.theme.context.util.ThemeContextHelper.createThemedContext((Activity) context, true, lightTheme);
        }
        return context;
    }

    /**
     * The loading dialog is queued through the handler before the save task starts, so it appears
     * on the handler's thread; exceptions here are discarded.
     */
    private void processTakenPicture(byte[] data) {
        try {
            mirrorHandler.sendShowLoading();
            new TakePictureTask().execute(data);
        } catch (Exception e) {
        }
    }

    private void showLoading() {
        loadingDialog.show();
    }

    private View findChildView(final int id) {
        return rootView.findViewById(id);
    }

    /**
     * Null checks let camera callbacks call this before initViews has found the buttons.
     */
    private void setCaptureEnabled(boolean enabled) {
        if (takePicButton != null) {
            takePicButton.setEnabled(enabled);
        }
        if (switchEffectButton != null) {
            switchEffectButton.setEnabled(enabled);
        }
    }

    /**
     * Sets the mirror filter's center in normalised coordinates: 0 or 180 degrees gives (0.5,
     * 1.0), and 90 or 270 gives (1.0, 0.5). Any other rotation leaves the center unset.
     */
    private void setMirrorCenter(com.meizu.media.effects.filters.Filter filter) {
        switch (previewRotation) {
            case 0:
            case 180:
                filter.setParameters("mCenterX", 0.5f);
                filter.setParameters("mCenterY", 1.0f);
                break;
            case 90:
            case 270:
                filter.setParameters("mCenterX", 1.0f);
                filter.setParameters("mCenterY", 0.5f);
                break;
        }
    }

    /**
     * Adds the four effects in fixed order: normal, stretch, twirl, mirror, at positions 0 to 3.
     * Preview parameters and take-picture parameters carry the same values under different keys,
     * because the preview FilterRender filter and the engine filter are set separately. A saved
     * index outside 0 to 3 makes effects.get throw.
     */
    private void initEffects(int currentPosition) {
        MirrorEffect mirrorEffect ;
        mirrorEffect = effectFactory.getEffect(getString(R.string.mirror_effect_normal), FilterType.FILTER_NONE);
        mirrorEffect.setFilterName("NoneFilter");
        effects.add(mirrorEffect);

        mirrorEffect = effectFactory.getEffect(getString(R.string.mirror_effect_stretch), FilterType.FILTER_EXTRUSION);
        mirrorEffect.setFilterName("ExtrusionFilter");
        mirrorEffect.addPreviewParameter("strength", 0.3f);
        mirrorEffect.addTakePicParameter("mStrength", 0.3f);
        effects.add(mirrorEffect);

        mirrorEffect = effectFactory.getEffect(getString(R.string.mirror_effect_twirl), FilterType.FILTER_DISTORTED);
        mirrorEffect.setFilterName("DistortedFilter");
        mirrorEffect.addPreviewParameter("radius", 0.65f);
        mirrorEffect.addPreviewParameter("strength", 1.0f);
        mirrorEffect.addTakePicParameter("mRadius", 0.65f);
        mirrorEffect.addTakePicParameter("mStrength", 1.0f);
        effects.add(mirrorEffect);

        mirrorEffect = effectFactory.getEffect(getString(R.string.mirror_effect_mirror), FilterType.FILTER_MIRROR);
        mirrorEffect.setFilterName("MirrorFilter");
        effects.add(mirrorEffect);

        currentEffect = effects.get(currentPosition);
        currentEffect.setPosition(currentPosition);
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * On the first failure the dialog is created through CameraErrorDialogs; after that it is
     * shown again only if hidden. Errors are logged and not rethrown.
     */
    private void showOpenCameraError(){
        try {
            if (errorDialog == null) {
                errorDialog = CameraErrorDialogs.create(new WeakReference<Activity>(mirrorActivity));
            } else {
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }
        } catch (Exception e) {
            android.util.Log.i(TAG, "showOpenCameraError get error : " + e.getMessage());
        }
    }

    /**
     * Swallows back presses while the preview is animating, closes an open selector with
     * animation, and otherwise returns false so the activity handles back itself.
     */
    private boolean handleBackPress() {
        if (previewContainer.isAnimating()) {
            return true;
        }
         if (inEffectSelector) {
            exitEffectSelector(true);
            return true;
        }
        return false;
    }

    /**
     * Overrides the brightness for this window only, using the 0 to 1 scale of
     * WindowManager.LayoutParams.
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = mirrorActivity.getWindow().getAttributes();
        lp.screenBrightness =  brightness;
        mirrorActivity.getWindow().setAttributes(lp);
    }

    /**
     * Brightness buttons step the seek bar by its key increment; for example, progress 40 with
     * increment 10 becomes 50, and SeekBar clamps the result to between 0 and max. Changing the
     * progress fires BrightnessChangeListener, which applies the new brightness.
     */
    private class ControlClickListener implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            final int vId = v.getId();
            int brightnessSensitive = brightnessSeekBar.getKeyProgressIncrement();
            switch(vId){
                case R.id.iv_brightness:
                    if(controlTop.getVisibility() == View.VISIBLE){
                        controlTop.setVisibility(View.GONE);
                    }else {
                        controlTop.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_brightness_light:
                    int lightBrightValue = brightnessSeekBar.getProgress() + brightnessSensitive;
                    brightnessSeekBar.setProgress(lightBrightValue);
                    break;
                case R.id.iv_brightness_dark:
                    int darkBrightValue = brightnessSeekBar.getProgress() - brightnessSensitive;
                    brightnessSeekBar.setProgress(darkBrightValue);
                    break;
                case R.id.iv_switch_effect:
                    Logger.logInfo(TAG, "-------show the effect selector");
                    // Both buttons stay disabled until the preview finishes growing back, in
                    // onAnimationEnd.
                    v.setEnabled(false);
                    takePicButton.setEnabled(false);
                    previewContainer.setEnabled(false);

                    // The brightness row's visibility is saved before it is hidden, so
                    // onAnimationEnd can restore it when the selector closes.
                    savedControlVisibility = controlTop.getVisibility();
                    inEffectSelector = true;

                    if(autoHideScheduled && previewContainer != null){
                        previewContainer.removeCallbacks(autoHideRunnable);
                    }
                    if (previewContainer != null) {
                        previewContainer.postOnAnimation(showEffectSelectorRunnable);
                    }
                    controlTop.setVisibility(View.GONE);
                    mirrorActivity.buildUsageStats("click_mirror_preview_modes");
                    break;
                // The effect button is disabled first and enabled again if there is no external
                // storage. The capture button turns off only after the request is sent, and comes
                // back through onPreviewStarted or TakePictureTask.
                case R.id.iv_take_pic:
                    switchEffectButton.setEnabled(false);
                    if (!ImageUtils.isExternalStorageMounted()) {
                        CameraErrorDialogs.showErrorDialog(R.string.no_sd_card_error_msg, mirrorActivity);
                        switchEffectButton.setEnabled(true);
                        break;
                    }
                    cameraDevice.takePicture(takePictureCallback);
                    v.setEnabled(false);
                    mirrorActivity.buildUsageStats("click_mirror_photograph");
                    break;
            }

        }
    }

    /**
     * Fills selectedRect with the selected cell's window-relative bounds, using its measured size.
     * It returns false when the grid has no child at that index, for example before the first
     * layout.
     */
    private boolean getSelectedItemRect(Rect selectedRect) {
        int currentEffectPos = currentEffect.getPosition();
        View griditem = effectGridView.getChildAt(currentEffectPos);
        if (griditem == null) {
            return false;
        }
        int[] locInWindow = new int[2];
        griditem.getLocationInWindow(locInWindow);
        int width = griditem.getMeasuredWidth();
        int height = griditem.getMeasuredHeight();
        selectedRect.left = locInWindow[0];
        selectedRect.right = locInWindow[0] + width;
        selectedRect.top = locInWindow[1];
        selectedRect.bottom = locInWindow[1] + height;
        return true;
    }

    /**
     * Clears inEffectSelector at once, so grid clicks stop even while the animation runs. The
     * animated path leaves button and visibility resets to previewAnimationListener; the direct
     * path, used by onPause, resets the views here.
     */
    private void exitEffectSelector(boolean animate) {
        previewContainer.setEnabled(true);
        inEffectSelector = false;
        if (animate) {
            if (previewContainer != null) {
                previewContainer.postOnAnimation(hideEffectSelectorRunnable);
            }
        } else {
            titleBar.setVisibility(View.GONE);
            effectGridView.setVisibility(View.GONE);
            if (previewContainer != null) {
                previewContainer.setVisibility(View.VISIBLE);
            }
            mirrorActivity.setTitleBarContentVisibility(true);
            switchEffectButton.setEnabled(true);
        }
    }

    /**
     * Cancels any running set first. Showing only starts from INVISIBLE: the panel is moved down
     * by its height, falling back to the dimension resource when it has not been measured, then
     * slides to 0 while the effect button fades in. Hiding only runs from VISIBLE; in any other
     * state nothing is animated.
     */
    @SuppressLint("RestrictedApi")
    private void animateControlPanel(final int targetVisibility){

        if(controlAnimatorSet!=null){
            controlAnimatorSet.cancel();
        }

        if(targetVisibility == View.VISIBLE
                && controlContent.getVisibility() == View.INVISIBLE ) {

            int controlPanelHeight = controlContent.getMeasuredHeight();
            if (controlPanelHeight == 0) {
                controlPanelHeight = getResources().getDimensionPixelSize(R.dimen.mirror_control_panel_height);
            }

            if (controlContent.getVisibility() != View.VISIBLE) {
                ViewCompat.setTranslationY(controlContent, controlPanelHeight);
            }

            controlAnimatorSet = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat transAnimator = ViewCompat.animate(controlContent).translationY(0);
            transAnimator.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR);
            controlAnimatorSet.play(transAnimator);

            ViewPropertyAnimatorCompat alphaAnimator = ViewCompat.animate(switchEffectButton).alpha(1.0f);
            alphaAnimator.setInterpolator(AnimInterpolators.ALPHA);
            controlAnimatorSet.play(alphaAnimator);

            controlAnimatorSet.setDuration(FADE_IN_DURATION);
            controlAnimatorListener.setAnimator(controlAnimatorSet, targetVisibility);
            controlAnimatorSet.setListener(controlAnimatorListener);
            controlAnimatorSet.start();

        }else if(controlContent.getVisibility() == View.VISIBLE){

            int controlPanelHeight = controlContent.getMeasuredHeight();
            controlAnimatorSet = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat transAnimator = ViewCompat.animate(controlContent).translationY(controlPanelHeight);
            transAnimator.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR);
            controlAnimatorSet.play(transAnimator);

            ViewPropertyAnimatorCompat alphaAnimator = ViewCompat.animate(switchEffectButton).alpha(0f);
            alphaAnimator.setInterpolator(AnimInterpolators.ALPHA);
            controlAnimatorSet.play(alphaAnimator);

            controlAnimatorSet.setDuration(FADE_OUT_DURATION);
            controlAnimatorListener.setAnimator(controlAnimatorSet, targetVisibility);
            controlAnimatorSet.setListener(controlAnimatorListener);
            controlAnimatorSet.start();
        }

    }

    /**
     * setAnimator also stores the set in controlAnimatorSet. Start forces the panel and effect
     * button visible so the slide can be seen; a normal end applies the target visibility and
     * clears controlAnimatorSet, while a cancelled end leaves both views as they are.
     */
    private class ControlPanelAnimatorListener implements ViewPropertyAnimatorListener{

        int visibilityOnEnd;
        private boolean cancelled = false;
        private boolean animating;

        public ControlPanelAnimatorListener setAnimator(ViewPropertyAnimatorCompatSet animatorSet, int visibilityOnEnd){
            controlAnimatorSet = animatorSet;
            this.visibilityOnEnd = visibilityOnEnd;
            return this;
        }

        @Override
        public void onAnimationCancel(View view) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(View view) {
            if(cancelled){
                return;
            }
            controlAnimatorSet = null;
            controlContent.setVisibility(visibilityOnEnd);
            switchEffectButton.setVisibility(visibilityOnEnd);
            animating = false;
        }

        @Override
        public void onAnimationStart(View view) {
            controlContent.setVisibility(View.VISIBLE);
            switchEffectButton.setVisibility(View.VISIBLE);
            cancelled = false;
            animating = true;
        }

        public boolean isAnimating(){
            return animating;
        }
    }

    /**
     * Maps the effect's filter type to a usage key; any type other than extrusion, distorted or
     * mirror, FILTER_NONE included, is reported as normal.
     */
    private void reportEffectUsage(MirrorEffect effect) {
        if (effect == null) {
            return;
        }
        String usageKey =
                effect.getFilterType().equals(FilterType.FILTER_EXTRUSION)?
                        "click_mirror_mode_extrusion":
                        effect.getFilterType().equals(FilterType.FILTER_DISTORTED) ?
                        "click_mirror_mode_distorted":
                        effect.getFilterType().equals(FilterType.FILTER_MIRROR) ?
                        "click_mirror_mode_mirror":
                        "click_mirror_mode_normal";

        mirrorActivity.buildUsageStats(usageKey);
    }

    /**
     * Cached on each grid item view so recycled views skip the findViewById lookups.
     */
    private class EffectViewHolder {
        MirrorRenderView previewView;
        TextView effectNameView;

        EffectViewHolder(MirrorRenderView previewView, TextView effectNameView) {
            this.previewView = previewView;
            this.effectNameView = effectNameView;
        }
    }

    /**
     * Sets the activated state on the render view of each grid child currently attached; it is set
     * true when a preview animation starts and false when the preview returns or the controls
     * auto-hide.
     */
    private void setPreviewActivated(boolean activated){
        int childCount = effectGridView.getChildCount();
        for(int i = 0; i < childCount; ++i){
            ViewGroup itemLayout = (ViewGroup) effectGridView.getChildAt(i);
            if(itemLayout!=null) {
                MirrorRenderView previewView =
                        itemLayout.findViewById(R.id.effect_preview);
                if (previewView != null) {
                    previewView.setActivated(activated);
                }
            }
        }
    }

    /**
     * Cancels the previous name animation even when griditem is null. VISIBLE fades the name in
     * from 0 over 166 ms; GONE fades it out over 83 ms with a custom curve. Other target values
     * leave animator null.
     */
    private void animateEffectName(View griditem, int targetVis){
        if(effectNameAnimator!=null){
            effectNameAnimator.cancel();
        }

        if(griditem == null){
            return;
        }
        View titleView = griditem.findViewById(R.id.effect_name);
        ViewPropertyAnimatorCompat animator = null;
        if(targetVis == View.VISIBLE){
            titleView.setAlpha(0.0f);
            animator = ViewCompat.animate(titleView).alpha(1F);
            animator.setDuration(166);
            animator.setInterpolator(AnimInterpolators.ALPHA);
        }else if(targetVis == View.GONE){
            animator = ViewCompat.animate(titleView).alpha(0.0f);
            animator.setDuration(83);
            animator.setInterpolator(PathInterpolatorCompat.create(0,0.33f,0.3f,1));
        }
        effectNameAnimatorListener.setAnimator(animator, griditem, targetVis);
        animator.setListener(effectNameAnimatorListener);
        animator.start();
    }

    /**
     * On cancel or end it resets the grid item's alpha to 1. When a fade-out ends, the preview
     * grows back into the selected cell, the same step that hideEffectSelectorRunnable performs.
     * Starting any name animation shows the custom title bar.
     */
    private class EffectNameAnimatorListener implements ViewPropertyAnimatorListener{

        private int animationTarget;
        private View animatedView;

        public EffectNameAnimatorListener setAnimator(ViewPropertyAnimatorCompat animator, View view, int target) {
            effectNameAnimator = animator;
            animationTarget = target;
            animatedView = view;
            return this;
        }

        @Override
        public void onAnimationCancel(View view) {
            if(animatedView != null){
                animatedView.setAlpha(1.0f);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            if (animatedView != null) {
                animatedView.setAlpha(1.0f);
            }
            animatedView = null;
            if (animationTarget == View.GONE) {
                Rect itemRect = new Rect();
                getSelectedItemRect(itemRect);
                if (previewContainer != null) {
                    previewContainer.animateTo(View.VISIBLE, itemRect);
                }
            }
        }

        @Override
        public void onAnimationStart(View v) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

}
