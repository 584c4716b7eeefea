package com.meizu.media.renderer.render;

/**
 * GLSurfaceview's Render base class.
 */
public abstract class BaseRender {

    /**
     * Call when renderer is created.
     *
     * @param width  width of GLSurfaceView
     * @param height height of GLSurfaceView
     *
     * @return true if renderer is created.
     */
    public abstract boolean onCreated(int width, int height);

    /**
     * Call when renderer is destroyed.
     */
    public abstract boolean onDestroyed();

    /**
     * Call when GLSurfaceView is need to render frame.
     *
     * @return true if render succeed.
     */
    public abstract boolean onRender();

    /**
     * Call when GLSurfaceView's size is changed
     *
     * @param width  width of GLSurfaceView
     * @param height height of GLSurfaceView
     *
     * @return true if renderer need to be updated
     */
    public abstract boolean onSizeChanged(int width, int height);

}
