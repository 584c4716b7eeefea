/*
 * Screen callbacks through which CameraPresenter reports torch and zoom changes and hands itself
 * over.
 */
package com.meizu.flyme.toolbox.magnifier;

import androidx.camera.core.ZoomState;

public interface MagnifierView<T extends CameraControl> {
    void onTorchStateChanged(Integer state);
    void onZoomStateChanged(ZoomState state);
    void setCameraControl(T cameraControl);
}
