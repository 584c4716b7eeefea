/*
 * Per-class cache entry holding a loaded Class and two name-keyed maps of Method and Field
 * lookups, which ReflectManager fills and reads using the key strings it builds.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ClassCache {

    public final Class<?> clazz;

    /**
     * Public and declared method lookups share this map; ReflectManager keeps their keys apart
     * with a "public " prefix.
     */
    public final HashMap<String, Method> methodCache = new HashMap<>();

    public final HashMap<String, Field> fieldCache = new HashMap<>();

    public ClassCache(Class<?> clazz, String className) {
        this.clazz = clazz;
    }

    public void putMethod(String methodName, Method method) {
        methodCache.put(methodName, method);
    }

    public Method getMethod(String methodName) {
        return methodCache.get(methodName);
    }

    public void putField(String fieldName, Field field) {
        fieldCache.put(fieldName, field);
    }

    public Field getField(String fieldName) {
        return fieldCache.get(fieldName);
    }
}
