/*
 * Drives a camera class that is only reachable by name at runtime, calling it through Reflector so
 * this code builds and runs without that class on the classpath. openCamera returns an opaque
 * camera object that the other methods take as their first argument. Each of those methods looks
 * up the named method on it and catches any failure, logging it or, for getMaxFlashLightLevel,
 * returning 0; openCamera instead lets ReflectionException reach the caller. Callbacks are bridged
 * with dynamic proxies whose handlers forward one named method to a typed abstract method. The
 * listener interface classes and the flash prefer id are resolved once and kept in static fields.
 */
package com.meizu.flyme.toolbox.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * MeizuCamera API
 */
public class MeizuCameraProxy {
    /**
     * Filled on the first successful lookup and reused; if the lookup throws, it stays null and
     * the next call tries again.
     */
    private static Class<?> flashLightListenerClass;
    private static Class<?> errorCallbackClass;
    /**
     * Boxed so that null means not yet resolved; getFlashPreferId sets it once.
     */
    private static Integer flashPreferId;

    /**
     * Handler for a proxy of the error-callback interface: only a call named onError reaches the
     * subclass, with its first argument unboxed to int, and every proxied call returns null.
     */
    public abstract static class ErrorCallbackHandler implements InvocationHandler {
        @Nullable
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (TextUtils.equals("onError", method.getName())) {
                onError((int) args[0]);
            }
            return null;
        }

        public abstract void onError(int errno);
    }

    /**
     * Same pattern for the flash light listener: only onFlashLight is forwarded, with its first
     * argument cast to boolean.
     */
    public abstract static class FlashLightListenerHandler implements InvocationHandler {
        @Nullable
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (TextUtils.equals("onFlashLight", method.getName())) {
                onFlashLight((boolean) args[0]);
            }
            return null;
        }

        public abstract void onFlashLight(boolean lighted);
    }

    /**
     * void setMeizuCameraErrorCallback(MeizuCameraErrorCallback callback);
     */
    public static void setErrorCallback(Object camera, ErrorCallbackHandler handler) {
        try {
            if (errorCallbackClass == null) {
                errorCallbackClass = Reflector.forName("com.meizu.camera.MeizuCamera$MeizuCameraErrorCallback").get();
            }

            // The proxy implements the interface loaded above, is defined in that interface's
            // class loader, and routes every call to handler.
            final Object callback = Proxy.newProxyInstance(
                    errorCallbackClass.getClassLoader(),
                    new Class[]{errorCallbackClass},
                    handler);

            // Reflector.invoke derives the parameter type from the runtime class of callback,
            // which is a proxy class, so the exact lookup misses and the loose search picks a
            // method whose parameter type the proxy is assignable to.
            Reflector.forInstance(camera).invoke("setMeizuCameraErrorCallback", callback);
        } catch (Exception e) {
            Log.e("MeizuCameraProxy", "setMeizuCameraErrorCallback failed", e);
        }
    }

    /**
     * MeizuCamera open()
     */
    public static Object openCamera() {
        // open is called as a static method with the prefer id passed as an int parameter, and
        // get() hands back the camera object it returns; lookup or call failures propagate as
        // ReflectionException.
        return Reflector.forName("com.meizu.camera.MeizuCamera")
                .invokeWithPairs("open", new Pair<>(getFlashPreferId(), int.class))
                .get();
    }

    /**
     * int getMaxFlashLightLevel(int cameraId);
     */
    public static int getMaxFlashLightLevel(Object camera) {
        try {
            // The first int argument is fixed at 0, as in the other flash light calls; the
            // reflected Integer result is unboxed, and any failure yields 0.
            return Reflector.forInstance(camera).invokeWithPairs("getMaxFlashLightLevel", new Pair<>(0, int.class)).get();
        } catch (Exception e) {
            return 0;
        }
    }

    public static void openFlashLight(Object camera) {
        try {
            Reflector.forInstance(camera).invokeWithPairs("openFlashLight", new Pair<>(0, int.class));
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "openFlashLight failed", e);
        }
    }

    public static void openTorch(Object camera) {
        try {
            Reflector.forInstance(camera).invokeNoArgs("openTorch");
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "openTorch failed", e);
        }
    }

    public static void release(Object camera) {
        try {
            Reflector.forInstance(camera).invokeNoArgs("release");
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "release failed", e);
        }
    }

    public static void closeTorch(Object camera) {
        try {
            Reflector.forInstance(camera).invokeNoArgs("closeTorch");
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "closeTorch failed", e);
        }
    }

    public static void setFlashLightListener(Object camera, FlashLightListenerHandler handler) {
        try {
            if (flashLightListenerClass == null) {
                flashLightListenerClass = Reflector.forName("com.meizu.camera.MeizuCamera$FlashLightListener").get();
            }

            final Object callback = Proxy.newProxyInstance(
                    flashLightListenerClass.getClassLoader(),
                    new Class[]{flashLightListenerClass},
                    handler);

            Reflector.forInstance(camera).invoke("setFlashLightListener", callback);
        } catch (Exception e) {
            Log.e("MeizuCameraProxy", "setFlashLightListener failed", e);
        }
    }

    /**
     * void setFlashLightLevel(int cameraId, int level);
     */
    public static void setFlashLightLevel(Object camera, int level) {
        try {
            // Two int parameters are declared, 0 then level, so the method is looked up by its
            // name plus [int, int].
            Reflector.forInstance(camera).invokeWithPairs("setFlashLightLevel", new Pair<>(0, int.class), new Pair<>(level, int.class));
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "setFlashLightLevel failed, level : " + level, e);
        }
    }

    public static void closeFlashLight(Object camera) {
        try {
            Reflector.forInstance(camera).invokeWithPairs("closeFlashLight", new Pair<>(0, int.class));
        } catch (Exception e) {
            Log.i("MeizuCameraProxy", "closeFlashLight failed", e);
        }
    }

    /**
     * synchronized so that concurrent callers resolve the id only once. It reads the static
     * FLASH_LIGHT_PREFER_ID field reflectively; if the class or field is missing, the literal
     * fallback is stored instead, so the lookup is not retried.
     */
    private synchronized static int getFlashPreferId() {
        if (flashPreferId == null) {
            try {
                final Reflector reflect = Reflector.forName("com.meizu.camera.MeizuCamera");
                flashPreferId = reflect.getFieldValue("FLASH_LIGHT_PREFER_ID");
            } catch (Exception e) {
                flashPreferId = 0x00000004;
            }
        }
        return flashPreferId;
    }
}
