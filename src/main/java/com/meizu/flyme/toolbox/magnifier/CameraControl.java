/*
 * Commands the screen sends to the camera: torch toggle and fractional zoom.
 */
package com.meizu.flyme.toolbox.magnifier;

public interface CameraControl {
    void toggleTorch();
    void setZoomFraction(float fraction, boolean animate);
}
