/*
 * Shows a protractor over a rear-camera preview, with a start button that turns the preview on and
 * off and a lock button that freezes the current frame. Once the camera permission is held,
 * onResume binds the camera through an asynchronous ProcessCameraProvider whose callback runs on
 * the main executor and sets mode. onPause unbinds the camera and disables both buttons. The mode
 * field drives every button and overlay change: the overlay ImageView covers the preview with a
 * dark color when off, with a captured bitmap when frozen, and is transparent when live. Angle
 * changes from the ruler view update the degree label, and device roll rotates that label.
 */
package com.meizu.flyme.toolbox.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.window.WindowManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.meizu.flyme.toolbox.activity.RulerActivity;
import com.meizu.flyme.toolbox.fragment.mirror.MirrorXFragment;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.OrientationSensor;
import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.widget.AngleRulerView;
import com.ruiwei.rv.toolbox.R;

import java.text.DecimalFormat;

public class ProtractorFragment extends Fragment implements OrientationSensor.OrientationListener, AngleRulerView.OnAngleChangedListener {
    /**
     * Formats to exactly one decimal digit. For example, an angle of -45 becomes "45.0" after
     * Math.abs in onAngleChanged.
     */
    private static final DecimalFormat angleFormat  = new DecimalFormat("0.0");
    private RulerActivity activity;
    private ProcessCameraProvider cameraProvider = null;
    /**
     * Checked in onResume and requested with request code 100, which onRequestPermissionsResult
     * matches.
     */
    private final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private TextView degreeText;
    /**
     * Time of the last accepted click, which onClick uses to drop clicks that come less than 300
     * ms apart.
     */
    private long lastClickTime;
    private ImageButton lockButton;
    // -1: camera unavailable, 0: preview off, 1: preview frozen, 2: live preview
    private int mode = -1;
    private ImageCapture imageCapture = null;
    private PreviewView previewView;
    private PermissionRequester permissionHelper;
    private View rootView;
    private AngleRulerView rulerView;
    private ImageView overlayView;
    private ImageButton startButton;
    private OrientationSensor orientationSensor;
    /**
     * Created in setupViews; setUpCamera reads the current window bounds from it to pick the
     * preview aspect ratio.
     */
    private WindowManager windowManager = null;

    /**
     * Searches the inflated layout, so it only works after onCreateView has set rootView.
     */
    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * When show is false, the button is disabled and gets the disabled icon whatever checked is.
     * When show is true, the button is enabled and checked picks the open or closed icon. The null
     * check lets this run before setupViews has assigned the button.
     */
    private void updateStartButton(boolean show, boolean checked) {
        if (this.startButton == null) {
            return;
        }
        this.startButton.setEnabled(show);
        if (show) {
            this.startButton.setImageResource(checked ? R.drawable.camera_open : R.drawable.camera_close_bg);
        } else {
            this.startButton.setImageResource(R.drawable.camera_disable);
        }
    }

    private void setupViews() {
        // When a navigation bar is shown, the bottom bar's margin grows by the bar's height so the
        // controls sit above it. The cast requires the bar's parent to be a FrameLayout.
        if (SystemBarUtils.isNavigationBarVisible(activity)) {
            final View bottomBar = findView(R.id.bottom_bar);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            params.bottomMargin += SystemBarUtils.getNavigationBarHeight(activity);
            bottomBar.setLayoutParams(params);
        }


        windowManager = new WindowManager(activity);
        previewView = findView(R.id.preview_view);
        // COMPATIBLE mode makes PreviewView render through a TextureView.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        overlayView = findView(R.id.overlay);
        startButton = findView(R.id.startPreview);
        // Both buttons share onClick, which branches on the view id.
        startButton.setOnClickListener(this::onClick);
        lockButton = findView(R.id.lockPreview);
        lockButton.setOnClickListener(this::onClick);
        degreeText = findView(R.id.degreeText);
        rulerView = findView(R.id.dashboardView);
        rulerView.setOnAngleChangedListener(this);
    }

    /**
     * Acts only in mode 2 or 1. A live preview is frozen by copying the current preview frame into
     * the overlay. A frozen preview is released by clearing the overlay so the live preview shows
     * through again. Modes 0 and -1 ignore the lock button.
     */
    private void toggleLock() {
        if (this.mode == 2) {
            final Bitmap bitmap = previewView.getBitmap();
            overlayView.setImageBitmap(bitmap);
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            updateLockButton(true, true);
            this.trackEvent("rule_liveprotractor_lock");
            this.mode = 1;
        } else if (this.mode == 1) {
            updateLockButton(true, false);
            overlayView.setImageBitmap(null);
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            this.mode = 2;
        }
    }

    /**
     * Switches between preview off (0) and live (2). From frozen (1) it also goes to off and drops
     * the frozen bitmap. Mode -1 is ignored, so the start button does nothing without a bound
     * camera. The analytics value is "2" when turning the preview on and "1" when turning it off.
     */
    private void toggleMode() {
        if (this.mode == 0) {
            this.mode = 2;
            overlayView.setImageBitmap(null);
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            updateStartButton(true, true);
            updateLockButton(true, false);
            this.trackClickEvent("rule_liveprotractor_click", "2");
        } else if (this.mode == 2 || this.mode == 1) {
            this.mode = 0;
            overlayView.setImageBitmap(null);
            // The opaque dark overlay hides the preview; the camera stays bound while mode is 0.
            overlayView.setBackgroundColor(Color.rgb(25, 26, 35));
            updateStartButton(true, false);
            updateLockButton(false, false);
            this.trackClickEvent("rule_liveprotractor_click", "1");
        }
    }

    /**
     * Debounces clicks: one that comes within 300 ms of the previous accepted click is dropped.
     * For example, with clicks at 1000 and 1250 ms only the first runs. Ids other than the two
     * buttons are ignored.
     */
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastClickTime < 300L) {
            return;
        }
        this.lastClickTime = currentTimeMillis;
        final int id = view.getId();
        if (id != R.id.lockPreview) {
            if (id == R.id.startPreview) {
                this.toggleMode();
            }
        } else {
            this.toggleLock();
        }
    }

    /**
     * Asks the permission helper to recreate its dialog against the current activity after a
     * configuration change.
     */
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.permissionHelper != null) {
            this.permissionHelper.recreateDialog(this.requireActivity());
        }
    }

    /**
     * Casts the host to RulerActivity, which fails if the fragment is attached to any other
     * activity. The page-start tracking here pairs with onPageStop in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.activity = (RulerActivity) this.getActivity();
        this.activity.setTitle(R.string.protractor);
        this.orientationSensor = new OrientationSensor(activity);
        AnalyticsTracker.getInstance(activity.getApplicationContext()).onPageStart("page_protractor");
        permissionHelper = new PermissionRequester();
        permissionHelper.setTitle(getString(R.string.permission_request_title, getString(R.string.permission_camera)));
        permissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.protractor)));
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout must be inflated before setupViews, because findView reads rootView.
        this.rootView = inflater.inflate(R.layout.fragment_angle_ruler, container, false);
        this.setupViews();
        return this.rootView;
    }

    public void onDestroy() {
        AnalyticsTracker.getInstance(this.activity.getApplicationContext()).onPageStop("page_protractor");
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button acts as back while the activity is still running.
        if (menuItem.getItemId() == android.R.id.home && this.activity != null && !this.activity.isFinishing()) {
            this.activity.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Stops orientation updates, dismisses any permission dialog and unbinds the camera, then
     * disables both buttons. mode is left as it is; a successful camera setup in onResume sets it
     * back to 0.
     */
    public void onPause() {
        super.onPause();
        if (this.orientationSensor != null) {
            this.orientationSensor.stop();
        }
        if (this.permissionHelper != null) {
            this.permissionHelper.dismiss();
        }
        if (this.cameraProvider != null) {
            this.cameraProvider.unbindAll();
        }
        this.updateStartButton(false, false);
        this.updateLockButton(false, false);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 100 is handled. An empty result or a denied camera permission finishes
        // the activity after 200 ms. A grant triggers nothing here; camera setup happens only in
        // onResume.
        if (requestCode == 100 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            new Handler().postDelayed(this.finishRunnable, 200L);
        }
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // requireActivity throws if the fragment is detached by the time the delayed post
            // runs.
            ProtractorFragment.this.requireActivity().finish();
        }
    };


    /**
     * With the permission, it hides the title bar and starts camera setup. Without it, it disables
     * the start button and asks for the permission. The orientation sensor starts in both cases
     * and reports to onOrientationChanged.
     */
    public void onResume() {
        super.onResume();
        if (PermissionRequester.hasPermissions(this.getContext(), this.cameraPermissions)) {
            this.activity.autoHideTitleBar();
            this.setUpCamera(this.activity);
        } else {
            this.updateStartButton(false, false);
            this.permissionHelper.requestFromFragment(this, this.cameraPermissions, 100);
        }
        if (this.orientationSensor != null) {
            this.orientationSensor.start(this);
        }
    }

    /**
     * Binds a back-camera Preview and ImageCapture to this fragment's lifecycle once the provider
     * future completes. The listener runs on the main executor, so it can change views and mode.
     * Success leaves the overlay dark, mode at 0 and only the start button enabled. A null
     * provider or any exception sets mode to -1 and disables both buttons.
     */
    private void setUpCamera(Context context) {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(() -> {
            try {
                this.cameraProvider = cameraProviderFuture.get();
                if (cameraProvider == null) {
                    this.mode = -1;
                    this.updateStartButton(false, false);
                    this.updateLockButton(false, false);
                    Log.e("AngleRulerFragment", "Unable to setUpCamera CameraProvider is null");
                    return;
                }
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                Log.i("AngleRulerFragment", "Screen metrics: " + bounds.width() + " x " + bounds.height());
                // Preview and ImageCapture get the same ratio and rotation.
                int aspectRatio = MirrorXFragment.MirrorUtils.chooseAspectRatio(bounds.width(), bounds.height());
                Log.i("AngleRulerFragment", "Preview aspect ratio: " + aspectRatio);
                // View.getDisplay() is null when the view is not attached; the call then throws
                // and ends in the catch block.
                int surfaceRotation = previewView.getDisplay().getRotation();
                Preview preview = new Preview.Builder()
                        .setTargetAspectRatio(aspectRatio)
                        .setTargetRotation(surfaceRotation).build();
                imageCapture = new ImageCapture.Builder()
                        .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetAspectRatio(aspectRatio)
                        .setTargetRotation(surfaceRotation).build();
                CameraSelector cameraSelector = new CameraSelector.Builder().
                        requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                // Unbinding first drops use cases bound on an earlier resume, because
                // bindToLifecycle adds to whatever is already bound.
                this.cameraProvider.unbindAll();
                this.cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                this.overlayView.setVisibility(View.VISIBLE);
                this.overlayView.setBackgroundColor(Color.rgb(25, 26, 35));
                this.mode = 0;
                this.updateStartButton(true, false);
                this.updateLockButton(false, false);
            } catch (Exception e) {
                Log.e("AngleRulerFragment", "Unable to setUpCamera", e);
                this.mode = -1;
                this.updateStartButton(false, false);
                this.updateLockButton(false, false);
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Unlike the start button, the lock button is hidden rather than disabled when show is false.
     * checked picks the locked or unlocked icon.
     */
    private void updateLockButton(boolean show, boolean checked) {
        if (this.lockButton == null) {
            return;
        }
        this.lockButton.setVisibility(show ? View.VISIBLE : View.GONE);
        this.lockButton.setImageResource(checked ? R.drawable.camera_locked : R.drawable.camera_unlock_bg);
    }

    /**
     * Tags the event with this page; value may be null, as trackEvent passes it.
     */
    void trackClickEvent(String event, String value) {
        AnalyticsTracker.getInstance(this.activity.getApplication()).onEvent(event, "page_protractor", value);
    }

    void trackEvent(String event) {
        trackClickEvent(event, null);
    }

    @Override
    public void onOrientationChanged(float pitch, float roll) {
        degreeText.setRotation(roll);
    }

    @Override
    public void onAngleChanged(float angle) {
        // Shows the magnitude only, so -12.34 and 12.34 both read "12.3°".
        degreeText.setText(ProtractorFragment.angleFormat.format(Math.abs(angle)) + "\u00b0");
    }
}
