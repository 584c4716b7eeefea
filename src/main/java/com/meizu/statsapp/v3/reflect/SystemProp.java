/*
 * Reads Android system properties by calling android.os.SystemProperties methods through
 * ReflectManager, which caches the class and Method after the first call. Failures other than
 * IllegalArgumentException are swallowed and the default is returned instead.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Method;

public class SystemProp {
    public static String get(String key) throws IllegalArgumentException {
        String prop = "";
        try {
            Class<?> cls = ReflectManager.getInstance().loadClass("android.os.SystemProperties");
            Class<?>[] paramterTypes = new Class[]{String.class};
            Method method = ReflectManager.getInstance().getPublicMethod(cls, "get", paramterTypes);
            // The receiver is ignored for a static method, so passing cls acts like passing null.
            prop = (String) method.invoke(cls, key);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {}

        return prop;
    }

    public static String get(String key, String def) throws IllegalArgumentException {
        String prop = def;
        try {
            Class<?> cls = ReflectManager.getInstance().loadClass("android.os.SystemProperties");
            Class<?>[] paramterTypes = new Class[]{String.class, String.class};
            Method method = ReflectManager.getInstance().getPublicMethod(cls, "get", paramterTypes);
            prop = (String) method.invoke(cls, key, def);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {}

        return prop;
    }

    public static Integer getInt(String key, int def) throws IllegalArgumentException {
        Integer prop = def;
        try {
            Class<?> cls = ReflectManager.getInstance().loadClass("android.os.SystemProperties");
            // Primitive int.class is needed to match getInt(String, int); the cache key becomes
            // "public getIntclass java.lang.Stringint".
            Class<?>[] paramterTypes = new Class[]{String.class, int.class};
            Method method = ReflectManager.getInstance().getPublicMethod(cls, "getInt", paramterTypes);
            prop = (Integer) method.invoke(cls, key, def);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {}

        return prop;
    }

}
