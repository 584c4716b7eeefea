/*
 * Owns one render thread and its RendererCoreHandler, and forwards calls to that handler. The
 * intended order is init, then startup, then update once per frame, then stop or release. Most
 * forwarded calls block until the render thread has handled them. update queues a frame without
 * waiting, and setRender only records the render. A render set before init is held here and passed
 * on during init.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;
import android.os.HandlerThread;

import com.meizu.media.renderer.render.BaseRender;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class RendererCore {

    private BaseRender mRender;
    private RendererCoreHandler mRendererCoreHandler;
    private HandlerThread mRendererCoreHandlerThread;

    public SurfaceTexture getSurfaceTexture() {
        if (mRendererCoreHandler != null) {
            return mRendererCoreHandler.getSurfaceTexture();
        }

        return null;
    }

    /**
     * The scene window and its size reach the render thread synchronously. Any render set earlier
     * is then handed over, and mRender is cleared because later setRender calls go straight to the
     * handler.
     */
    public void init(SurfaceTexture sceneWindow, int sceneWindowWidth, int sceneWindowHeight) {
        mRendererCoreHandlerThread = new HandlerThread("RendererCore");
        mRendererCoreHandlerThread.start();
        mRendererCoreHandler = new RendererCoreHandler(mRendererCoreHandlerThread.getLooper());

        if (mRendererCoreHandler != null) {
            mRendererCoreHandler.initSceneWindow(sceneWindow, sceneWindowWidth, sceneWindowHeight);
            mRendererCoreHandler.setRender(mRender);
            mRender = null;
        }
    }

    /**
     * True from init until release, whether or not startup has created the EGL context yet.
     */
    public boolean isRunning() {
        return mRendererCoreHandler != null;
    }

    public void release() {
        if (mRendererCoreHandler != null) {
            // EGL objects are released on the render thread, so the render is stopped before
            // quit(), which discards messages still queued.
            mRendererCoreHandler.stopRender();
            mRendererCoreHandlerThread.quit();
            mRendererCoreHandlerThread = null;
            mRendererCoreHandler = null;
        }
    }

    public void setRender(BaseRender render) {
        if (mRendererCoreHandler != null) {
            mRendererCoreHandler.setRender(render);
        } else {
            mRender = render;
        }
    }

    public void setSceneSize(int width, int height) {
        if (mRendererCoreHandler != null) {
            mRendererCoreHandler.setSceneSize(width, height);
        }
    }

    /**
     * Shares GL objects with another core only if that core has a handler. If that core has not
     * started, its context is EGL_NO_CONTEXT, or null after a stop, and both give an unshared
     * context. Before init this does nothing.
     */
    public void startup(RendererCore sharedRendererCore) {
        if (mRendererCoreHandler != null) {
            EGLContext sharedEGLContext = EGL10.EGL_NO_CONTEXT;

            if (sharedRendererCore != null && sharedRendererCore.mRendererCoreHandler != null) {
                sharedEGLContext = sharedRendererCore.mRendererCoreHandler.getEGLContext();
            }

            mRendererCoreHandler.startRender(sharedEGLContext);
        }
    }

    /**
     * Releases the EGL objects but keeps the thread, so a later startup can build a new context.
     */
    public void stop() {
        if (mRendererCoreHandler != null) {
            mRendererCoreHandler.stopRender();
        }
    }

    /**
     * Queues one frame and returns at once. Frames are drawn only between startup and stop.
     */
    public void update() {
        if (mRendererCoreHandler != null) {
            mRendererCoreHandler.update();
        }
    }
}
