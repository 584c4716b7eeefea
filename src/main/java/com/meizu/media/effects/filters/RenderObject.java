/*
 * Wraps a native render target made from a size, from a caller's Bitmap, or from a GL texture id
 * and target. getBitmap copies the native content into a cached ARGB_8888 bitmap. release frees
 * the native object and recycles the bitmap only when this object allocated it.
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;

public class RenderObject extends NativeObjectHandle {

    /**
     * Values for the textureTarget argument of the texture constructor.
     */
    public static final int RENDER_OBJECT_TARGET_TEXTURE_2D = 0x0DE1; // GL_TEXTURE_2D

    public static final int RENDER_OBJECT_TARGET_TEXTURE_2D_OES = 0x8D65; // GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    private Bitmap mBitmapObject;
    /**
     * True means the bitmap came from getBitmap and belongs to this object. The Bitmap constructor
     * sets it to false, so release never recycles a caller's bitmap.
     */
    private boolean mIsAllocBitmapMemory = true;

    public RenderObject(RenderEngine engine, int width, int height) {
        super(nativeCreateRenderObject(engine, width, height));
    }

    /**
     * The bitmap is created at the current native size and reused while that size holds. Each
     * call refreshes it through nativeUpdateBitmap.
     */
    public Bitmap getBitmap() {
        int width = nativeGetWidth(mHandle);
        int height = nativeGetHeight(mHandle);
        // A 640×480 target needs 640*480*4 = 1,228,800 bytes at ARGB_8888. For an object built
        // from a Bitmap, this returns and overwrites that same caller bitmap for as long as the
        // sizes match.
        if (mBitmapObject == null || mBitmapObject.getWidth() != width || mBitmapObject.getHeight() != height) {
            mBitmapObject = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        nativeUpdateBitmap(mHandle, mBitmapObject);
        return mBitmapObject;
    }

    public int getHeight() {
        return nativeGetHeight(mHandle);
    }

    public int getTextureID() {
        return nativeGetTextureID(mHandle);
    }

    public int getTextureTarget() {
        return nativeGetTextureTarget(mHandle);
    }

    public int getWidth() {
        return nativeGetWidth(mHandle);
    }

    public void release() {
        if (mHandle != HANDLE_INVALID) {
            nativeRelease(mHandle);
            mHandle = HANDLE_INVALID;
        }
        if (mIsAllocBitmapMemory) {
            if (mBitmapObject != null) {
                mBitmapObject.recycle();
            }
        }
        // The reference is dropped even when the bitmap was not recycled, so a caller's bitmap is
        // no longer held here.
        mBitmapObject = null;
    }

    public void setSize(int width, int height) {
        // Only the native size changes here. The cached bitmap follows the new size at the next
        // getBitmap.
        nativeSetSize(mHandle, width, height);
    }

    public RenderObject(RenderEngine engine, Bitmap object) {
        // A null bitmap gives a 0×0 size instead of failing on getWidth.
        super(nativeCreateRenderObject(engine, object, object != null ? object.getWidth() : 0,
                object != null ? object.getHeight() : 0));
        mBitmapObject = object;
        mIsAllocBitmapMemory = false;
    }

    public RenderObject(RenderEngine engine, int textureId, int textureTarget, int width, int height) {
        super(nativeCreateRenderObject(engine, textureId, textureTarget, width, height));
    }

    private static native long nativeCreateRenderObject(RenderEngine engine, int width, int height);

    private static native long nativeCreateRenderObject(RenderEngine engine, Bitmap bitmapObject,
                                                        int width, int height);

    private static native long nativeCreateRenderObject(RenderEngine engine, int texture,
                                                        int target, int width, int height);

    private native void nativeRelease(long handle);

    private native void nativeSetSize(long handle, int width, int height);

    private native void nativeUpdateBitmap(long handle, Bitmap bitmapObject);

    private native int nativeGetHeight(long handle);

    private native int nativeGetTextureTarget(long handle);

    private native int nativeGetTextureID(long handle);

    private native int nativeGetWidth(long handle);
}
