/*
 * Binds the back camera to a preview through a CameraX controller and sits between it and a
 * MagnifierView. The constructor registers itself as the view's CameraControl, and bindCamera must
 * run before toggleTorch or setZoomFraction do anything, since both return early until the first
 * torch or zoom report has arrived. Zoom requests arrive as a fraction from 0 to 1 and are mapped
 * onto the camera's own ratio range. The zoom and torch reports observed from the controller are
 * cached here and forwarded to the view.
 */
package com.meizu.flyme.toolbox.magnifier;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.TorchState;
import androidx.camera.core.ZoomState;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.meizu.flyme.toolbox.util.ThreadUtils;

public class CameraPresenter implements CameraControl {
    private Context context;
    private LifecycleCameraController cameraController;
    /**
     * Last torch state reported by the controller; null until the first report.
     */
    private Integer torchState;
    private ZoomState zoomState;
    /**
     * One-shot flag: false suppresses forwarding of the next zoom report to the view, and the
     * observer then resets it to true.
     */
    private boolean animateZoom = true;
    private MagnifierView view;

    public CameraPresenter(Context context, MagnifierView view) {
        this.context = context;
        this.view = view;
        this.view.setCameraControl(this);
    }

    public void bindCamera(Fragment fragment, PreviewView previewView, float zoomFraction) {
        // Both LiveData observers below must be registered on the main thread.
        ThreadUtils.checkMainThread();
        cameraController = new LifecycleCameraController(context);
        cameraController.bindToLifecycle(fragment);
        final CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        cameraController.setCameraSelector(cameraSelector);
        cameraController.setPinchToZoomEnabled(true);
        cameraController.setTapToFocusEnabled(true);
        cameraController.setImageCaptureFlashMode(ImageCapture.FLASH_MODE_OFF);
        previewView.setController(cameraController);
        // The first zoom report carries the camera's ratio range, so only then can the requested
        // starting fraction be applied.
        cameraController.getZoomState().observe(fragment, (state) -> {
            if (zoomState == null) {
                zoomState = state;
                setZoomFraction(zoomFraction, true);
            } else {
                zoomState = state;
            }
            if (state != null && animateZoom && view != null) {
                view.onZoomStateChanged(state);
            }
            animateZoom = true;
        });
        // The first report is always forwarded because torchState starts null.
        cameraController.getTorchState().observe(fragment, (state) -> {
            if (torchState == null || !torchState.equals(state)) {
                // Only react on actual changes.
                torchState = state;
                if (view != null) {
                    view.onTorchStateChanged(torchState);
                }
            }
        });
    }

    @Override
    public void toggleTorch() {
        final Integer state = torchState;
        if (state == null) {
            return;
        }
        cameraController.enableTorch(state == TorchState.OFF);
    }

    @Override
    public void setZoomFraction(float fraction, boolean animate) {
        if (zoomState == null) {
            return;
        }
        final float currentZoomRatio = zoomState.getZoomRatio();
        final float maxZoomRatio = zoomState.getMaxZoomRatio();
        final float minZoomRatio = zoomState.getMinZoomRatio();
        // Linear map plus clamp: with min 1 and max 8, fraction 0.5 gives 4.5, and fraction 1.2
        // gives 9.4, which is clamped to 8.
        float targetRatio = (maxZoomRatio - minZoomRatio) * fraction + minZoomRatio;
        if (targetRatio > maxZoomRatio) {
            targetRatio = maxZoomRatio;
        } else if (targetRatio < minZoomRatio) {
            targetRatio = minZoomRatio;
        }
        // Only zoom if there is an actual change.
        if (Float.compare(targetRatio, currentZoomRatio) != 0) {
            // Decides whether the resulting zoom state is reported back to the view.
            animateZoom = animate;
            cameraController.setZoomRatio(targetRatio);
        }
    }
}
