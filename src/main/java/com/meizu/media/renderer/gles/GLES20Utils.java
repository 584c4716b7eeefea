/*
 * Wraps the GLES20 calls that create, delete and bind framebuffer objects for rendering into a
 * texture. createFramebuffer returns a new name, setFramebuffer binds it with a colour texture,
 * and releaseFramebuffer deletes it. Binding 0 switches back to the window surface.
 */
package com.meizu.media.renderer.gles;

import android.opengl.GLES20;

/**
 * Framebuffer helpers. Each must run on a thread with a current GL context.
 */
public final class GLES20Utils {

    private GLES20Utils() {
    }

    public static int createFramebuffer() {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        return framebuffers[0];
    }

    public static void releaseFramebuffer(int framebuffer) {
        // Deleting a framebuffer that is bound makes GL fall back to framebuffer 0.
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
    }

    /**
     * Binds the framebuffer and attaches the GL_TEXTURE_2D texture as its colour buffer, so the
     * next draw goes into that texture. Framebuffer 0 is the window's own and takes no texture.
     */
    public static void setFramebuffer(int framebuffer, int textureID) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaching to framebuffer 0 is not allowed, so it only gets bound.
        if (framebuffer != 0) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureID, 0);
        }
    }
}
