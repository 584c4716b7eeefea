/*
 * Registers a native render engine and owns the filters and render objects made through it. The
 * static block loads the native libraries before any native call. Filters are cached by name, so
 * getFilter returns one shared instance per name, and render objects are kept in a list. One lock
 * guards both collections. release unregisters the engine and then releases everything still held.
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RenderEngine extends NativeObjectHandle {

    /**
     * Names accepted by getFilter. The string value, not the constant's name, is what reaches
     * native filter creation.
     */
    public static final String BRIGHTNESS_FILTER = "BrightnessFilter";
    public static final String BACKGROUND_BLUR_FILTER = "BackgroundBlurFilter";
    public static final String COLOR_BANLANCE_FILTER = "ColorBanlanceFilter";
    public static final String CONTRAST_FILTER = "ContrastFilter";
    public static final String HEAT_FILTER = "HeatFilter";
    public static final String TEMPERATURE_FILTER = "TemperatureFilter";
    public static final String HALATION_FILTER = "HalationFilter";
    public static final String SATURATION_FILTER = "SaturationFilter";
    public static final String XRAY_FLITER = "XrayFilter";
    public static final String EXTRUSION_FILTER = "ExtrusionFilter";
    public static final String TIME_TUNNEL_FILTER = "TimeTunnelFilter";
    public static final String DISTORTED_FILTER = "DistortedFilter";
    public static final String MIRROR_FILTER = "MirrorFilter";
    public static final String UPDOWN_BLUR_FILTER = "UpdownBlurFilter";

    public static final String FILTER_TABLE = "FilterTable";
    public static final String FILTER_FX = "FxFilter";

    public static final String FILTER_NONE = "NoneFilter";

    public static final String FILTER_LIGHT_YELLOW = "Multiple7Filter";
    public static final String FILTER_MAROON = "Multiple1Filter";
    public static final String FILTER_VIOLET = "Multiple6Filter";
    public static final String FILTER_FILM = "Multiple3Filter";
    public static final String FILTER_FADING = "Multiple12Filter";
    public static final String FILTER_OXIDIZE = "Multiple4Filter";
    public static final String FILTER_BW = "Multiple2Filter";
    public static final String FILTER_PALE_GREEN = "Multiple11Filter";
    public static final String FILTER_CORN_FIELD = "Multiple13Filter";
    public static final String FILTER_LEAF = "Multiple5Filter";
    public static final String FILTER_VIRIDITY = "Multiple9Filter";
    public static final String FILTER_WOOD = "Multiple10Filter";
    public static final String FILTER_TOY = "Multiple15Filter";
    public static final String FILTER_CLAY_BANK = "Multiple17Filter";
    public static final String FILTER_AZURE = "Multiple8Filter";
    public static final String FILTER_OLIVE_YELLOW = "Multiple14Filter";
    public static final String FILTER_PALE_BLUE = "Multiple16Filter";
    public static final String FILTER_SUNNY = "Multiple18Filter";
    public static final String FILTER_PRO_MX3 = "Mx3PROFilterGL";//专业
    public static final String FILTER_LOMO_MX3 = "Mx3LomoFilterGL";
    public static final String FILTER_TIME_MX3 = "Mx3TimeFilterGL";//时光机
    public static final String FILTER_REMINISENCE_MX3 = "Mx3ReminisenceFilterGL";//回忆
    public static final String FILTER_SHIFT_MX3 = "Mx3ShiftFilterGL";//移轴
    public static final String FILTER_BRIGHTNESS_MX3 = "Mx3BrightnessFilterGL";
    public static final String FILTER_PRINT_MX3 = "Mx3PrintFilterGL";//印花

    public static final String FILTER_BLACK_WHITE_MX3 = "Mx3BlackWhiteFilterGL";//黑白
    public static final String FILTER_VIGNETTE_MX3 = "Mx3VignetteFilterGL";//暗角
    public static final String FILTER_FILLLIGHT_MX3 = "Mx3FilllightFilterGL";//补光
    public static final String FILTER_SUNNY_MX3 = "Mx3SunnyFilterGL";//晴天
    public static final String FILTER_MOONLIGHT_MX3 = "Mx3MoonlightFilterGL";//月光
    public static final String FILTER_MULTIPLY_MX3 = "Mx3MultiplyFilterGL";
    public static final String FILTER_TOY_MX3 = "Mx3ToyFilterGL";
    public static final String FILTER_GREEN_HOUSE_MX3 = "Mx3GreenHouseFilterGL";

    public static final int FX_FILTER_TYPE_VINTAGE = 0;
    public static final int FX_FILTER_TYPE_INSTANT = 1;
    public static final int FX_FILTER_TYPE_BLEACH = 2;
    public static final int FX_FILTRE_TYPE_BLUE_CRUSH = 3;
    public static final int FX_FILTER_TYPE_BW_CONTRAST = 4;
    public static final int FX_FILTER_TYPE_PUNCH = 5;
    public static final int FX_FITER_TYPE_X_PROCESS = 6;
    public static final int FX_FILTER_TYPE_WASHOUT = 7;
    public static final int FX_FILTER_TYPE_WASHOUT_COLOR = 8;

    /**
     * Values for the rendertype constructor argument, which is passed to
     * nativeRegisterRenderEngine and returned by getRenderType.
     */
    public static final int RENDER_TYPE_GPU = 1;
    public static final int RENDER_TYPE_RS = 2;

    static {
        // The first library is optional, and a missing one is swallowed. The second is required,
        // so its UnsatisfiedLinkError fails class initialization and no RenderEngine can be
        // created.
        try {
            System.loadLibrary("FlymeFixLinker");
        } catch (UnsatisfiedLinkError ignored) {
        }
        System.loadLibrary("render_engine");

    }

    private int mRenderType;
    private final ArrayList<RenderObject> mRenderObjects;
    private final Map<String, Filter> mFilters;
    /**
     * Guards both mFilters and mRenderObjects, not only the filters.
     */
    private final Object mFilterLock = new Object();

    public RenderEngine(String engineName, int rendertype) {
        super(nativeRegisterRenderEngine(engineName, rendertype));
        mRenderType = rendertype;
        mFilters = new HashMap<>();
        mRenderObjects = new ArrayList<>();
    }

    /**
     * Returns null for an empty name. Because the method is protected, a subclass may override it
     * to supply another Filter implementation, which getFilter then caches.
     */
    protected Filter createFilter(String name) {
        return !TextUtils.isEmpty(name) ? new FilterEntry(this, name) : null;
    }

    public RenderObject createRenderObject(int width, int height) {
        // The native object is created outside the lock, and only the list update is guarded. The
        // engine keeps the object until removeRenderObject or release is called.
        RenderObject object = new RenderObject(this, width, height);
        synchronized (mFilterLock) {
            mRenderObjects.add(object);
            return object;
        }
    }

    public RenderObject createRenderObjectFromBitmap(Bitmap bitmap) {
        RenderObject object = new RenderObject(this, bitmap);
        synchronized (mFilterLock) {
            mRenderObjects.add(object);
            return object;
        }
    }

    public RenderObject createRenderObjectFromTexture(
            int textureId, int textureTarget, int width, int height) {
        RenderObject object = new RenderObject(this, textureId, textureTarget, width, height);
        synchronized (mFilterLock) {
            mRenderObjects.add(object);
            return object;
        }
    }

    /**
     * Null or empty names return null and are not cached. Otherwise the check and the insert
     * happen under one lock, so two threads asking for the same name get one instance. For
     * example, calling getFilter(CONTRAST_FILTER) twice returns the same FilterEntry and creates
     * one native filter.
     */
    public Filter getFilter(String filterName) {
        Filter filter = null;
        if (!TextUtils.isEmpty(filterName)) {
            synchronized (mFilterLock) {
                if (mFilters.containsKey(filterName)) {
                    filter = mFilters.get(filterName);
                } else {
                    filter = createFilter(filterName);
                    mFilters.put(filterName, filter);
                }
            }
        }
        return filter;
    }

    public int getRenderType() {
        return mRenderType;
    }

    public void release() {
        // The engine handle is unregistered before its filters and objects are released. A second
        // call finds the handle invalid and both collections empty, so it does nothing more.
        if (mHandle != HANDLE_INVALID) {
            nativeUnregisterRenderEngine(mHandle);
            mHandle = HANDLE_INVALID;
        }

        synchronized (mFilterLock) {
            Collection<Filter> filters = mFilters.values();
            // A FilterEntry or RenderObject that a caller already released sees its invalid handle
            // and skips the native call.
            for (Filter filter : filters) {
                filter.release();
            }
            for (RenderObject object : mRenderObjects) {
                object.release();
            }
            mFilters.clear();
            mRenderObjects.clear();
        }
    }

    public void removeRenderObject(RenderObject object) {
        // This only stops tracking the object; it is not released, so the caller becomes
        // responsible for releasing it. ArrayList.remove drops the first entry equal to object,
        // and a null object is ignored.
        if (object != null) {
            synchronized (mFilterLock) {
                mRenderObjects.remove(object);
            }
        }
    }

    private static native long nativeRegisterRenderEngine(String enginName, int renderType);

    private native void nativeUnregisterRenderEngine(long handle);

}
