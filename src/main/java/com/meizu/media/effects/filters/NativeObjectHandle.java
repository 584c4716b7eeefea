/*
 * Base for Java wrappers of native objects, holding the native handle as a long; 0 marks a
 * released handle.
 */
package com.meizu.media.effects.filters;

public class NativeObjectHandle {
    protected final static int HANDLE_INVALID = 0;

    protected long mHandle;

    protected NativeObjectHandle(long handle) {
        mHandle = handle;
    }

    public long getHandle() {
        return mHandle;
    }
}
