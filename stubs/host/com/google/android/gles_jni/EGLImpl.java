// Host stand-in for the platform's native EGL binding (EGL10 over libEGL through JNI), behind
// javax.microedition.khronos.egl.EGLContext.getEGL(). Robolectric loads javax.microedition.* and
// so this package outside its sandbox, where no shadow reaches and the real class fails on its
// first native call; this copy comes first on the test class path. It keeps displays, contexts
// and surfaces as handles and the current ones per thread; nothing draws on the host.
package com.google.android.gles_jni;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    /** The host's one display and its one config: RGBA 8888, renderable by ES 1 and ES 2. */
    private static final EGLDisplayImpl DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfigImpl CONFIG = new EGLConfigImpl(1);
    private static final int CONFIG_COLOR_SIZE = 8;
    private static final int CONFIG_RENDERABLE_TYPE = 0x0001 | 0x0004;

    private final AtomicLong lastHandle = new AtomicLong();
    private final Set<Long> contexts = ConcurrentHashMap.newKeySet();
    private final Set<Long> surfaces = ConcurrentHashMap.newKeySet();
    private volatile boolean initialized;

    private final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> EGL_SUCCESS);
    private final ThreadLocal<EGLContext> currentContext = ThreadLocal.withInitial(() -> EGL_NO_CONTEXT);
    private final ThreadLocal<EGLSurface> currentDraw = ThreadLocal.withInitial(() -> EGL_NO_SURFACE);
    private final ThreadLocal<EGLSurface> currentRead = ThreadLocal.withInitial(() -> EGL_NO_SURFACE);

    private boolean fail(int code) {
        error.set(code);
        return false;
    }

    private boolean ready(EGLDisplay display) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        return initialized || fail(EGL_NOT_INITIALIZED);
    }

    private static boolean matches(int[] attribList) {
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            int value = attribList[i + 1];
            switch (attribList[i]) {
                case EGL_RED_SIZE:
                case EGL_GREEN_SIZE:
                case EGL_BLUE_SIZE:
                case EGL_ALPHA_SIZE:
                    if (value > CONFIG_COLOR_SIZE) {
                        return false;
                    }
                    break;
                case EGL_RENDERABLE_TYPE:
                    if ((value & ~CONFIG_RENDERABLE_TYPE) != 0) {
                        return false;
                    }
                    break;
                case EGL_DEPTH_SIZE:
                case EGL_STENCIL_SIZE:
                    if (value > 0) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        initialized = true;
        if (majorMinor != null && majorMinor.length >= 2) {
            // The version is fixed at 1.4 in this stub, where Android's EGLImpl writes back
            // whatever version the device's driver reports.
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        initialized = false;
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs,
                                   int configSize, int[] numConfig) {
        if (!ready(display)) {
            return false;
        }
        if (numConfig == null || numConfig.length < 1) {
            return fail(EGL_BAD_PARAMETER);
        }
        // At most one config can match in this stub, and only when no depth or stencil bits are
        // asked for, where a device's driver lists its own set of configs.
        int found = matches(attribList) ? 1 : 0;
        if (configs != null) {
            found = Math.min(found, Math.min(configSize, configs.length));
            if (found > 0) {
                configs[0] = CONFIG;
            }
        }
        numConfig[0] = found;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        if (!ready(display)) {
            return false;
        }
        if (config != CONFIG) {
            return fail(EGL_BAD_CONFIG);
        }
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
            case EGL_ALPHA_SIZE:
                value[0] = CONFIG_COLOR_SIZE;
                return true;
            case EGL_RENDERABLE_TYPE:
                value[0] = CONFIG_RENDERABLE_TYPE;
                return true;
            case EGL_DEPTH_SIZE:
            case EGL_STENCIL_SIZE:
                value[0] = 0;
                return true;
            // Any other attribute gives EGL_BAD_ATTRIBUTE in this stub, where a device answers
            // every config attribute EGL defines, such as EGL_CONFIG_ID or EGL_SURFACE_TYPE.
            default:
                return fail(EGL_BAD_ATTRIBUTE);
        }
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
                                       int[] attribList) {
        if (!ready(display)) {
            return EGL_NO_CONTEXT;
        }
        if (config != CONFIG) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_CONTEXT;
        }
        if (!EGL_NO_CONTEXT.equals(shareContext)
                && !(shareContext instanceof EGLContextImpl && contexts.contains(((EGLContextImpl) shareContext).mEGLContext))) {
            fail(EGL_BAD_CONTEXT);
            return EGL_NO_CONTEXT;
        }
        // attribList is ignored in this stub, so a requested client version or an unknown
        // attribute is never checked, where a device validates the list.
        long handle = lastHandle.incrementAndGet();
        contexts.add(handle);
        return new EGLContextImpl(handle);
    }

    private EGLSurface createSurface(EGLDisplay display, EGLConfig config) {
        if (!ready(display)) {
            return EGL_NO_SURFACE;
        }
        if (config != CONFIG) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_SURFACE;
        }
        long handle = lastHandle.incrementAndGet();
        surfaces.add(handle);
        return new EGLSurfaceImpl(handle);
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
                                             int[] attribList) {
        // Any non-null object passes as a window in this stub, where Android's EGLImpl accepts
        // only a Surface, SurfaceView, SurfaceHolder or SurfaceTexture and throws for other types.
        if (nativeWindow == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        return createSurface(display, config);
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return createSurface(display, config);
    }

    /** Pixmaps are not supported, as on Android. */
    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
                                             int[] attribList) {
        fail(EGL_BAD_NATIVE_PIXMAP);
        return EGL_NO_SURFACE;
    }

    private boolean liveSurface(EGLSurface surface) {
        return surface instanceof EGLSurfaceImpl && surfaces.contains(((EGLSurfaceImpl) surface).mEGLSurface);
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        if (!ready(display)) {
            return false;
        }
        return liveSurface(surface) && surfaces.remove(((EGLSurfaceImpl) surface).mEGLSurface)
                || fail(EGL_BAD_SURFACE);
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        if (!ready(display)) {
            return false;
        }
        return context instanceof EGLContextImpl && contexts.remove(((EGLContextImpl) context).mEGLContext)
                || fail(EGL_BAD_CONTEXT);
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (EGL_NO_CONTEXT.equals(context)) {
            currentContext.set(EGL_NO_CONTEXT);
            currentDraw.set(EGL_NO_SURFACE);
            currentRead.set(EGL_NO_SURFACE);
            return true;
        }
        if (!ready(display)) {
            return false;
        }
        if (!(context instanceof EGLContextImpl && contexts.contains(((EGLContextImpl) context).mEGLContext))) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (!liveSurface(draw) || !liveSurface(read)) {
            return fail(EGL_BAD_SURFACE);
        }
        currentContext.set(context);
        currentDraw.set(draw);
        currentRead.set(read);
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return currentContext.get();
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_CONTEXT.equals(currentContext.get()) ? EGL_NO_DISPLAY : DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? currentRead.get() : currentDraw.get();
    }

    /** Nothing is drawn on the host, so a swap only checks the surface. */
    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        if (!ready(display)) {
            return false;
        }
        return liveSurface(surface) || fail(EGL_BAD_SURFACE);
    }

    @Override
    public int eglGetError() {
        int code = error.get();
        error.set(EGL_SUCCESS);
        return code;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        // Both this and eglQuerySurface always fail in this stub, even for attributes such as
        // EGL_CONFIG_ID or EGL_WIDTH that a device answers.
        return fail(EGL_BAD_ATTRIBUTE);
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return fail(EGL_BAD_ATTRIBUTE);
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        if (!ready(display)) {
            return null;
        }
        // EGL_VENDOR and EGL_CLIENT_APIS give null in this stub, where a device returns a string
        // for each.
        return name == EGL_VERSION ? "1.4" : name == EGL_EXTENSIONS ? "" : null;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return fail(EGL_BAD_NATIVE_PIXMAP);
    }

    @Override
    public boolean eglReleaseThread() {
        currentContext.set(EGL_NO_CONTEXT);
        currentDraw.set(EGL_NO_SURFACE);
        currentRead.set(EGL_NO_SURFACE);
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
