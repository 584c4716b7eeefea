/*
 * Native lookup-table object of the given width, height and border. It is filled either from a
 * Bitmap or by a native calculation chosen by a type code. Both setters do nothing after release,
 * and a repeated release does nothing.
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;

public class FilterTable extends NativeObjectHandle {

    public FilterTable(int width, int height, int border) {
        super(nativeFilterTableCreate(width, height, border));
    }

    public void release() {
        if (mHandle != HANDLE_INVALID) {
            nativeFilterTableRelease(mHandle);
            mHandle = HANDLE_INVALID;
        }
    }

    public void setFilterTable(Bitmap bitmap) {
        // A null bitmap is ignored. Otherwise the bitmap's own width and height are passed along
        // with it.
        if (mHandle != HANDLE_INVALID && bitmap != null) {
            nativeFilterTableLoad(mHandle, bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setFilterTable(int type) {
        if (mHandle != HANDLE_INVALID) {
            nativeFilterTableCalculate(mHandle, type);
        }
    }

    protected static native long nativeFilterTableCreate(int width, int height, int border);

    protected native void nativeFilterTableRelease(long handle);

    protected native void nativeFilterTableLoad(long handle, Bitmap bitmap, int width, int height);

    protected native void nativeFilterTableCalculate(long handle, int type);
}
