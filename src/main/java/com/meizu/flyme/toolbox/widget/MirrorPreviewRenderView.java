/*
 * Connects a camera device to a render view: when the view's surface texture becomes available its
 * size is stored and the view is marked ready, and a registered listener is told, so it can call
 * startPreview. startPreview picks picture, preview and thumbnail sizes from the camera's
 * supported lists against the stored view size, applies them, then routes camera frames by
 * mRenderModeType. setCameraDevice must come before startPreview, which uses the device without a
 * null check. Destroying the surface clears frame listeners and readiness, so startPreview returns
 * false until the surface is available again.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.meizu.flyme.toolbox.util.CameraDevice;
import com.meizu.flyme.toolbox.util.Logger;
import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.core.RendererContext;
import com.meizu.media.renderer.utils.Utils;
import com.meizu.media.renderer.views.RenderView;

import java.util.List;

/**
 * Render view that displays the camera preview.
 */
public class MirrorPreviewRenderView extends RenderView implements SurfaceTexture.OnFrameAvailableListener {

    private CameraDevice cameraDevice;
    private int width, height;
    private Camera.Size previewSize = null;
    private MirrorPreviewListener listener = null;
    /**
     * Cached from getSurfaceTexture on the first successful startPreview and reused afterwards;
     * reset to null when the surface is destroyed.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * 1 between onSurfaceTextureAvailable and onSurfaceTextureDestroyed, 0 otherwise; startPreview
     * only proceeds when it is 1.
     */
    private int previewReady = 0;

    public MirrorPreviewRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorPreviewRenderView(Context context) {
        this(context, null);
    }
    public MirrorPreviewRenderView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(null);
    }

    private List<Camera.Size> supportedPreviewSizes = null;
    private List<Camera.Size> supportedPictureSizes = null;
    private Camera.Size pictureSizeBack = null;
    private List<Camera.Size> supportedThumbnailSizes = null;
    private Camera.Size thumbnailSizeBack = null;
    /**
     * 若RendererCore正在运行，先stop RendererCore，再停止相机预览
     */
    public void releaseCamera() {
        // Does nothing unless a camera device is set and the render core is running; after
        // stopping, the preview texture is detached so the camera no longer writes into it.
        if (cameraDevice != null && mRendererCore.isRunning()) {
            mRendererCore.stop();
            cameraDevice.stopPreview();
            cameraDevice.setPreviewTexture((SurfaceTexture)null);
        }
    }

    /**
     * 开启视频流Camera数据获取任务；开启视频流Renderer工作线程
     *
     * @return 预览开始是否成功
     */
    public boolean startPreview() {
        Logger.logInfo("MirrorPreviewRenderView", "startPreview");
        // Returns false before onSurfaceTextureAvailable, and again after
        // onSurfaceTextureDestroyed.
        if (previewReady != 1) {
            return false;
        }
        Camera.Parameters parameters = cameraDevice.getParameters();
        // Without parameters no preview is started.
        if (parameters == null) {
            return false;
        }

        supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // The stored height is passed before the width; the same order is used for the picture and
        // thumbnail sizes below.
        previewSize = Utils.getOptimalPreviewSize(supportedPreviewSizes, height, width);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        supportedPictureSizes = parameters.getSupportedPictureSizes();
        pictureSizeBack = Utils.getOptimalPreviewSize(supportedPictureSizes, height, width);
        parameters.setPictureSize(pictureSizeBack.width, pictureSizeBack.height);

        supportedThumbnailSizes = parameters.getSupportedJpegThumbnailSizes();
        thumbnailSizeBack = Utils.getOptimalPreviewSize(supportedThumbnailSizes, height, width);
        parameters.setJpegThumbnailSize(thumbnailSizeBack.width, thumbnailSizeBack.height);

        parameters.set("watermark-Date", "null");
        parameters.setAntibanding("auto");
        // All size and option changes are applied to the camera in this single call, before the
        // preview starts.
        cameraDevice.setParameters(parameters);

        RendererContext rendererContext = RenderManager.getInstance().getRendererContext();
        // The renderer is given the same preview size the camera was just set to.
        rendererContext.setCameraPreviewSize(previewSize.width, previewSize.height);
        if (surfaceTexture == null) {
            surfaceTexture = getSurfaceTexture();
            if (surfaceTexture == null) {
                Log.i("MirrorPreviewRenderView","从RenderCore那里也获取不到，说明没有进入onSurfaceTextureAvailable进行初始化");
                return false;
            }
        }

        // Mode 1 feeds the camera straight into the view's texture, rotated 90 degrees; mode 2
        // starts the render core first, then feeds its texture unrotated and listens for frames.
        // Other values attach no texture.
        switch (mRenderModeType) {
        case 1:
            cameraDevice.setPreviewTexture(surfaceTexture);
            cameraDevice.setDisplayOrientation(90);
            break;
        case 2:
            mRendererCore.startup(mSharedCore);
            SurfaceTexture renderTexture = this.getSurfaceTexture();
            renderTexture.setOnFrameAvailableListener(this);
            cameraDevice.setPreviewTexture(renderTexture);
            cameraDevice.setDisplayOrientation(0);
            break;
        default:
            break;
        }

        cameraDevice.startPreview();
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames are forwarded to the render observers only in mode 2, the only mode that
        // registers this listener.
        if (mRenderModeType == 2) {
            RenderManager.getInstance().notifyAllObservers();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
            int height) {
        Logger.logInfo("MirrorPreviewRenderView", "onSurfaceTextureAvailable" + "-------" + "width:" + width + ";" + "height:" + height);
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        this.height = height;
        this.width = width;
        // Set before the listener is notified, so a listener may start the preview from this call.
        previewReady = 1;
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.logInfo("MirrorPreviewRenderView", "onSurfaceTextureDestroyed");
        if (listener != null) {
            listener.onSurfaceTextureDestroyed(surfaceTexture);
        }

        // Both the cached texture and the current render texture lose their frame listener, so no
        // frame callback reaches this view after destruction.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
        }
        SurfaceTexture renderTexture = this.getSurfaceTexture();
        if (renderTexture != null) {
            renderTexture.setOnFrameAvailableListener(null);
        }
        this.surfaceTexture = null;
        previewReady = 0;
        // Returns the superclass's answer about whether the texture may be released.
        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }

    /**
     * Receives the view's surface events; the available call arrives after the size and readiness
     * are stored.
     */
    public interface MirrorPreviewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);
        void onSurfaceTextureDestroyed(SurfaceTexture surface);
    }

    /**
     * Must be called before startPreview.
     */
    public void setCameraDevice(CameraDevice cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    public void setMirrorPreviewViewListener(MirrorPreviewListener listener) {
        this.listener = listener;
    }
}
