/*
 * Keeps one shared pool of ten offscreen textures, each a quarter of the given width and height,
 * and hands them out in circular order. initTextures must run before getCurrentTexture returns
 * anything. Each getCurrentTexture call returns the next pool entry and shifts a three-deep
 * history of handed-out indices. getLastTexture reads that history to return the entry handed out
 * three calls earlier, and releaseTextures recycles and empties the pool.
 */
package com.meizu.media.renderer.filter;

import com.meizu.media.renderer.gles.GLTexture;

import java.util.ArrayList;

final public class FilterContext {

    private static final int TEXTURE_COUNT = 10;

    private static FilterContext sInstance;

    private ArrayList<GLTexture> mTextures;

    private int mCurrentTextureID;

    private int mLastTextureID1;
    private int mLastTextureID2;
    private int mLastTextureID3;

    private FilterContext() {
        // -1 makes getCurrentTexture return null until initTextures sets the index to 0.
        mCurrentTextureID = -1;

        mLastTextureID1 = -1;
        // The distinct negative history values keep getLastTexture returning null until three
        // textures have been handed out: after calls returning 0, 1 and 2, mLastTextureID3 is 0.
        mLastTextureID2 = -2;
        mLastTextureID3 = -3;

        mTextures = new ArrayList<GLTexture>();
    }

    public static FilterContext getInstance() {
        if (sInstance == null) {
            sInstance = new FilterContext();
        }
        return sInstance;
    }

    public GLTexture getCurrentTexture() {
        GLTexture texture;
        if (mCurrentTextureID >= 0 && mCurrentTextureID < mTextures.size()) {
            texture = mTextures.get(mCurrentTextureID);
            mLastTextureID3 = mLastTextureID2;
            mLastTextureID2 = mLastTextureID1;
            mLastTextureID1 = mCurrentTextureID;
            mCurrentTextureID = (mCurrentTextureID + 1) % mTextures.size();
        } else {
            texture = null;
        }

        return texture;
    }

    public GLTexture getLastTexture() {
        GLTexture texture;
        if (mLastTextureID3 >= 0 && mLastTextureID3 < mTextures.size()) {
            texture = mTextures.get(mLastTextureID3);
        } else {
            texture = null;
        }

        return texture;
    }

    public void initTextures(int width, int height) {
        // Textures are created only when the pool is empty, so later calls keep the sizes from the
        // first call; 1080 by 1920 gives ten 270 by 480 textures.
        if (mTextures.size() == 0) {
            for (int i = 0; i < TEXTURE_COUNT; i++) {
                GLTexture texture = GLTexture.createTexture(width / 4, height / 4);
                mTextures.add(texture);
            }
        }

        mCurrentTextureID = 0;
        mLastTextureID1 = -1;
        mLastTextureID2 = -2;
        mLastTextureID3 = -3;
    }

    public void releaseTextures() {
        for (int i = 0; i < mTextures.size(); i++) {
            mTextures.get(i).recyle();
        }

        mTextures.clear();

        // With the pool now empty, index 0 fails the size check, so getCurrentTexture returns null
        // until initTextures refills the pool.
        mCurrentTextureID = 0;
        mLastTextureID1 = -1;
        mLastTextureID2 = -2;
        mLastTextureID3 = -3;
    }
}
