/*
 * Java side of a native image filter created by name inside a RenderEngine. Each method passes the
 * stored handle to a native call. setParameters first asks the native filter for the parameter's
 * type code. It then casts the Object value to the matching boxed type or primitive array and
 * calls the typed native setter. release frees the native filter once and marks the handle
 * invalid.
 */
package com.meizu.media.effects.filters;

import android.text.TextUtils;

public class FilterEntry extends NativeObjectHandle implements Filter {

    /**
     * Type codes returned by nativeGetParameterType. Code 0, or any code not listed, matches no
     * case, so the value is not set.
     */
    private final static int PARAMETER_TYPE_INVALID = 0;
    private final static int PARAMETER_TYPE_BOOLEAN = 1;
    private final static int PARAMETER_TYPE_BOOLEAN_ARRAY = 2;
    private final static int PARAMETER_TYPE_INT = 3;
    private final static int PARAMETER_TYPE_INT_ARRAY = 4;
    private final static int PARAMETER_TYPE_FLOAT = 5;
    private final static int PARAMETER_TYPE_FLOAT_ARRAY = 6;
    private final static int PARAMETER_TYPE_DOUBLE = 7;
    private final static int PARAMETER_TYPE_DOUBLE_ARRAY = 8;
    private final static int PARAMETER_TYPE_LONG = 9;


    public FilterEntry(RenderEngine engine, String name) {
        // nativeCreate is static because instance methods cannot be called in the arguments of
        // super(...). NativeObjectHandle stores whatever handle it returns.
        super(nativeCreate(engine, name));
    }

    @Override
    public String getName() {
        return nativeGetName(mHandle);
    }

    @Override
    public void process(RenderObject src, RenderObject dst) {
        nativeProcess(mHandle, src, dst);
    }

    @Override
    public void release() {
        // A second release sees HANDLE_INVALID and does nothing.
        if (mHandle != HANDLE_INVALID) {
            nativeRelease(mHandle);
            mHandle = HANDLE_INVALID;
        }
    }

    @Override
    public void setParameters(String param, Object value) {

        // A value of the wrong class throws ClassCastException, and a null value throws
        // NullPointerException on unboxing. Both are caught and printed, and the call returns
        // normally. For example, Integer 5 given for a FLOAT parameter fails the (Float) cast, and
        // no native setter runs.
        try {
            // A null or empty name skips the native lookup.
            if (!TextUtils.isEmpty(param)) {
                // The case is chosen by the type the native filter declares, not by the class of
                // value, so the caller must pass the matching class.
                switch (nativeGetParameterType(mHandle, param)) {
                    case PARAMETER_TYPE_BOOLEAN:
                        nativeSetParametersBoolean(mHandle, param, (Boolean) value);
                        break;
                    case PARAMETER_TYPE_BOOLEAN_ARRAY:
                        nativeSetParametersBooleanArray(mHandle, param, (boolean[]) value);
                        break;
                    case PARAMETER_TYPE_INT:
                        nativeSetParametersInteger(mHandle, param, (Integer) value);
                        break;
                    case PARAMETER_TYPE_INT_ARRAY:
                        nativeSetParametersIntegerArray(mHandle, param, (int[]) value);
                        break;
                    case PARAMETER_TYPE_FLOAT:
                        nativeSetParametersFloat(mHandle, param, (Float) value);
                        break;
                    case PARAMETER_TYPE_FLOAT_ARRAY:
                        nativeSetParametersFloatArray(mHandle, param, (float[]) value);
                        break;
                    case PARAMETER_TYPE_DOUBLE:
                        nativeSetParametersDouble(mHandle, param, (Double) value);
                        break;
                    case PARAMETER_TYPE_DOUBLE_ARRAY:
                        nativeSetParametersDoubleArray(mHandle, param, (double[]) value);
                        break;
                    case PARAMETER_TYPE_LONG:
                        nativeSetParametersLong(mHandle, param, (Long) value);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setROI(int x, int y, int width, int height) {
        nativeSetROI(mHandle, x, y, width, height);
    }

    private static native long nativeCreate(RenderEngine engine, String filterName);

    private native void nativeRelease(long handle);

    private native void nativeProcess(long handle, RenderObject src, RenderObject dst);

    private native String nativeGetName(long handle);

    private native int nativeGetParameterType(long handle, String param);

    private native void nativeSetParametersBoolean(long handle, String param, boolean value);

    private native void nativeSetParametersInteger(long handle, String param, int value);

    private native void nativeSetParametersFloat(long handle, String param, float value);

    private native void nativeSetParametersDouble(long handle, String param, double value);

    private native void nativeSetParametersBooleanArray(long handle, String param, boolean[] value);

    private native void nativeSetParametersIntegerArray(long handle, String param, int[] value);

    private native void nativeSetParametersFloatArray(long handle, String param, float[] value);

    private native void nativeSetParametersDoubleArray(long handle, String param, double[] value);

    private native void nativeSetParametersLong(long handle, String param, long value);

    private native void nativeSetROI(long handle, int left, int top, int width, int height);
}
