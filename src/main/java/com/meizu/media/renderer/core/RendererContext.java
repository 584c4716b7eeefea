/*
 * Plain holder for the camera preview: its GL texture name, the SurfaceTexture that wraps it, and
 * the preview size. The fields stay zero and null until set. RendererCoreHandler fills in the
 * texture pair when it creates the SurfaceTexture on its GL thread.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;

public class RendererContext {

    private int mCameraPreviewTextureID;
    private SurfaceTexture mCameraPreviewTexture;
    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;

    public int getCameraPreviewHeight() {
        return mCameraPreviewHeight;
    }

    public SurfaceTexture getCameraPreviewTexture() {
        return mCameraPreviewTexture;
    }

    public int getCameraPreviewTextureID() {
        return mCameraPreviewTextureID;
    }

    public int getCameraPreviewWidth() {
        return mCameraPreviewWidth;
    }

    /**
     * Values are stored as given, with no range check.
     */
    public void setCameraPreviewSize(int width, int height) {
        mCameraPreviewWidth = width;
        mCameraPreviewHeight = height;
    }

    public void setCameraPreviewTexture(int textureID, SurfaceTexture surfaceTexture) {
        mCameraPreviewTextureID = textureID;
        mCameraPreviewTexture = surfaceTexture;
    }
}
