/*
 * Holds a GL texture name together with its target and fixed size, so renderer code can pass
 * textures along with their dimensions. createTexture allocates and sets up a 2D texture that can
 * be rendered into; the constructor only wraps a name made elsewhere. mTextureID is the only field
 * that changes: recyle deletes the texture and sets it to 0, after which getTextureID returns 0.
 */
package com.meizu.media.renderer.gles;

import android.opengl.GLES20;

/**
 * A GL texture name with its target and size. A texture made by createTexture belongs to this
 * object and is deleted by recyle; one wrapped through the constructor, like the camera's external
 * texture, stays with its owner as long as recyle is not called.
 */
public class GLTexture {

    private final int mTextureTarget;
    private int mTextureID;
    private final int mWidth;
    private final int mHeight;

    public GLTexture(int textureTarget, int textureID, int width, int height) {
        mTextureTarget = textureTarget;
        mTextureID = textureID;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Makes an empty RGBA GL_TEXTURE_2D of the given size that a framebuffer can render into. Must
     * run on a thread with a current GL context.
     */
    public static GLTexture createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Bound only while parameters and storage are set. It is unbound before returning, so
        // GL_TEXTURE_2D on the active unit is left at 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering with no mipmaps. The default minification filter needs mipmaps, and
        // without them the texture would be incomplete and sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge, together with no mipmaps, also lets GLES 2.0 accept sizes that are not
        // powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates width × height RGBA storage at 4 bytes per pixel, with undefined
        // contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new GLTexture(GLES20.GL_TEXTURE_2D, textures[0], width, height);
    }

    public int getTextureTarget() {
        return mTextureTarget;
    }

    public int getTextureID() {
        return mTextureID;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Deletes the texture; the ID becomes 0, so a second call does nothing.
     */
    public void recyle() {
        if (mTextureID != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureID}, 0);
            mTextureID = 0;
        }
    }
}
