/*
 * Runs a two-pass camera preview render. Each frame it takes the newest camera image and copies it
 * unfiltered into FilterContext's current texture through its own framebuffer. It then draws the
 * same image through the selected filter onto the screen. onCreated must run first to size the
 * shared textures and create the framebuffer, and onDestroyed frees them. The vertex array is
 * static, so getVertices, setTexVertices and every instance share it.
 */
package com.meizu.media.renderer.render;

import android.opengl.GLES11Ext;
import android.util.Log;

import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.core.RendererContext;
import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterContext;
import com.meizu.media.renderer.filter.FilterFactory;
import com.meizu.media.renderer.gles.GLES20Utils;
import com.meizu.media.renderer.gles.GLTexture;

public class FilterRender extends BaseRender {

    /**
     * Each array holds four x,y pairs handed to filters as "tex_vertices"; F and B hold the same
     * values, O is used for the offscreen copy, and getVertices picks 90 for a 90 angle.
     */
    public static final float[] TEX_VERTICES_F = new float[] { // vertex-coords
            0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f
    };
    public static final float[] TEX_VERTICES_B = new float[] { // vertex-coords
            0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f
    };
    public static final float[] TEX_VERTICES_O = new float[] { // vertex-coords
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    };

    public static final float[] TEX_VERTICES_90 = new float[] { // vertex-coords
            1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f
    };

    private int mViewWidth;
    private int mViewHeight;

    private Filter mBaseFilter;
    private Filter mNoneFilter = FilterFactory.getInstance().getFilter(null, FilterFactory.FilterType.FILTER_NONE);
    /**
     * setFilter only records the pending filter here, and onRender adopts it, so the old filter is
     * released inside the render call.
     */
    private Filter mNewFilter; // filter will be switched to this filter


    private final float[] mTexMatrix = new float[16];

    private GLTexture mPreviewTexture; // the texture that contains camera image

    private int mFrameBuffer; // Frame buffer ID of current filter chain

    private static float[] mTexVertices = null;
    /**
     * 返回对应角度的顶点
     *
     * @param angle
     * @return
     */
    public static float[] getVertices(int angle) {
        Log.i("tag","： "+angle);
        // Any angle other than 90, including values outside 0-270, falls back to TEX_VERTICES_B.
        // The pick is also stored in the static field, so it changes what onRender draws with, not
        // just the return value.
        mTexVertices = TEX_VERTICES_B;
        switch (angle) {
            case 0:
                mTexVertices = TEX_VERTICES_B;
                break;
            case 90:
                mTexVertices = TEX_VERTICES_90;
                break;
            case 180:
                mTexVertices = TEX_VERTICES_B;
                break;
            case 270:
                mTexVertices = TEX_VERTICES_B;
                break;
        }
        return mTexVertices;

    }

    @Override
    public boolean onCreated(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;

        RendererContext rendererContext = RenderManager.getInstance().getRendererContext();

        // The shared textures are sized to the camera preview rather than the view, so the
        // offscreen pass works at camera resolution.
        FilterContext.getInstance().initTextures(rendererContext.getCameraPreviewWidth(), rendererContext.getCameraPreviewHeight());
        mFrameBuffer = GLES20Utils.createFramebuffer();

        return false;
    }

    @Override
    public boolean onDestroyed() {
        if (mBaseFilter != null) {
            mBaseFilter.release();
        }
        mBaseFilter = null;
        mNewFilter = null;

        // Guarded and zeroed so a second onDestroyed does not release the same ID twice.
        if (mFrameBuffer != 0) {
            GLES20Utils.releaseFramebuffer(mFrameBuffer);
            mFrameBuffer = 0;
        }

        FilterContext.getInstance().releaseTextures();

        return false;
    }

    @Override
    public boolean onRender() {
        // This is a reference comparison: setting the same filter again does nothing, and setting
        // null releases the current filter and makes this method return false.
        if (mBaseFilter != mNewFilter) {
            if (mBaseFilter != null) {
                mBaseFilter.release();
            }
            mBaseFilter = mNewFilter;
        }

        RendererContext rendererContext = RenderManager.getInstance().getRendererContext();

        // The camera's external OES texture is wrapped once, on the first frame where the context
        // exists, and is then reused.
        if (mPreviewTexture == null && rendererContext != null) {
            mPreviewTexture = new GLTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, rendererContext.getCameraPreviewTextureID(),
                    rendererContext.getCameraPreviewWidth(), rendererContext.getCameraPreviewHeight());
        }

        GLTexture currentTexture = FilterContext.getInstance().getCurrentTexture();

        if (mBaseFilter == null || currentTexture == null || rendererContext == null) {
            return false;
        }

        // updateTexImage latches the newest camera frame, and getTransformMatrix fills mTexMatrix
        // with that frame's 4x4 transform, so both passes sample the same frame.
        rendererContext.getCameraPreviewTexture().updateTexImage();
        rendererContext.getCameraPreviewTexture().getTransformMatrix(mTexMatrix);

        // draw camera image into the current texture's framebuffer
        GLES20Utils.setFramebuffer(mFrameBuffer, currentTexture.getTextureID());
        mNoneFilter.init();
        mNoneFilter.setParameters("utexMatrix", mTexMatrix);
        mNoneFilter.setParameters("tex_vertices", TEX_VERTICES_O);
        mNoneFilter.render(mPreviewTexture, 0, 0, currentTexture.getWidth(), currentTexture.getHeight());


        // draw camera image with the selected filter to the screen
        mBaseFilter.init();
        // Framebuffer 0 is the default target, so this pass draws to the screen at the view size
        // set by onCreated or onSizeChanged.
        GLES20Utils.setFramebuffer(0, 0);
        mBaseFilter.setParameters("utexMatrix", mTexMatrix);
        mBaseFilter.setParameters("tex_vertices", mTexVertices);
        mBaseFilter.render(mPreviewTexture, 0, 0, mViewWidth, mViewHeight);

        return true;
    }

    @Override
    public boolean onSizeChanged(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        return false;
    }

    public void setFilter(Filter filter) {
        mNewFilter = filter;
    }

    public void setTexVertices(float[] vertices){
        this.mTexVertices =vertices;
    }

}
