/*
 * Draws the shared FilterContext's last texture through a selected filter onto whatever
 * framebuffer is currently bound, scaled to the view size. It creates no framebuffer or textures
 * of its own, so other code must fill that texture before onRender. Filter switching works as in
 * FilterRender. This class keeps its own separate static vertex array, shared by all its
 * instances.
 */
package com.meizu.media.renderer.render;

import android.util.Log;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterContext;
import com.meizu.media.renderer.gles.GLTexture;

public class PreviewFilterRender extends BaseRender {

    public static final float[] TEX_VERTICES_F = new float[] { // vertex-coords
            0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f
    };
    public static final float[] TEX_VERTICES_90 = new float[] { // vertex-coords
            1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f
    };
    public static final float[] TEX_VERTICES_B = new float[] { // vertex-coords
            0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f
    };

    private int mViewWidth;
    private int mViewHeight;

    private Filter mBaseFilter;
    private Filter mNewFilter; // filter will be switched to this filter

    private final float[] mTexMatrix = new float[16];
    private static float[] mTexVertices = null;
    /**
     * Returns TEX_VERTICES_90 for 90 and TEX_VERTICES_B for every other angle. It also stores the
     * result as the array onRender passes to the filter.
     */
    public static float[] getVertices(int angle) {
        Log.e("Tag","oriatation " + angle);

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

        return false;
    }

    @Override
    public boolean onDestroyed() {
        if (mBaseFilter != null) {
            mBaseFilter.release();
        }
        mBaseFilter = null;
        mNewFilter = null;

        return false;
    }

    @Override
    public boolean onRender() {
        // A changed filter is released here, inside the render call, before the new one is used. A
        // null pending filter makes onRender return false.
        if (mBaseFilter != mNewFilter) {
            if (mBaseFilter != null) {
                mBaseFilter.release();
            }
            mBaseFilter = mNewFilter;
        }

        GLTexture lastTexture = FilterContext.getInstance().getLastTexture();
        if (mBaseFilter == null || lastTexture == null) {
            return false;
        }

        // draw the last texture to framebuffer
        mBaseFilter.init();
        // Unlike FilterRender, no texture matrix is set; the filter gets only the vertex array.
        mBaseFilter.setParameters("tex_vertices", mTexVertices);
        mBaseFilter.render(lastTexture, 0, 0, mViewWidth, mViewHeight);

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
