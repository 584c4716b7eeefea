/*
 * Wrappers that create objects, call methods and read fields by name, each resolving its member
 * through the ReflectManager caches. Methods are found with getDeclaredMethod on one class only
 * and made accessible before invoking, so private members work but inherited ones are not found.
 * Static calls pass a null receiver. Field reads can climb the superclass chain through findField.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] initargs) throws Exception {
        // With no arguments, the public no-arg constructor is used and parameterTypes is ignored;
        // otherwise only a public constructor matching parameterTypes is found.
        if(initargs == null || initargs.length <= 0){
            Class<?> cls = ReflectManager.getInstance().loadClass(className);
            return cls.getConstructor().newInstance();
        }
        Class<?> cls = ReflectManager.getInstance().loadClass(className);
        Constructor<?> cons = cls.getConstructor(parameterTypes);
        return cons.newInstance(initargs);
    }

    public static Object invokeStatic(String className, String methodName,
                                      Class<?>[] parameterTypes, Object[] args) throws Exception {
        return invokeMethod(ReflectManager.getInstance().loadClass(className), null, methodName,
                parameterTypes, args);
    }

    public static Object invokeStatic(String className, String methodName,
                                      Object[] args) throws Exception {
        return invokeMethod(ReflectManager.getInstance().loadClass(className), null, methodName,
                args);
    }

    /**
     * Types come from the arguments' runtime classes, so {"a", 5} gives {String, Integer} and
     * matches m(String, Integer) but not m(String, int); a null element throws
     * NullPointerException.
     */
    private static Class<?>[] toClasses(Object[] args) {
        Class<?>[] parameters = new Class<?>[args.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = args[i].getClass();
        }
        return parameters;
    }

    public static Object invoke(Object instance, String methodName, Object[] args) throws Exception {
        // instance.getClass() is the runtime class, so a method declared only in a superclass
        // throws NoSuchMethodException.
        return invokeMethod(instance.getClass(), instance, methodName, args);
    }

    private static Object invokeMethod(Class<?> cls, Object obj,
                                       String methodName, Object[] args) throws Exception {
        if (args == null || args.length == 0) {
            Method method = ReflectManager.getInstance().getDeclaredMethod(cls, methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(obj);
        }
        Method method = ReflectManager.getInstance().getDeclaredMethod(cls, methodName, toClasses(args));
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object invoke(Object instance, String methodName, Class<?>[] parameterTypes,
                                Object[] args) throws Exception {
        return invokeMethod(instance.getClass(), instance, methodName, parameterTypes, args);
    }

    private static Object invokeMethod(Class<?> cls, Object obj, String methodName,
                                       Class<?>[] parameterTypes, Object[] args) throws Exception {
        // Empty args pick the zero-parameter overload, whatever parameterTypes holds.
        if (args == null || args.length == 0) {
            Method method = ReflectManager.getInstance().getDeclaredMethod(cls, methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(obj);
        }
        Method method = ReflectManager.getInstance().getDeclaredMethod(cls, methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object getField(Object instance, Class<?> cls, String fieldName) throws NoSuchFieldException {
        Object value;
        if ((cls == null) || (fieldName == null)) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        try {
            Field field = ReflectManager.getInstance().getDeclaredField(cls, fieldName);
            field.setAccessible(true);
            // instance may be null only for a static field.
            value = field.get(instance);
        } catch (Exception e) {
            throw new NoSuchFieldException(fieldName);
        }
        return value;
    }

    private static Object findField(Object instance, Class<?> cls, String fieldName)
            throws NoSuchFieldException {
        // Climbs from cls upward until a class yields the value; getSuperclass() returns null past
        // Object or for an interface, ending the loop with NoSuchFieldException.
        while (cls != null) {
            try {
                return getField(instance, cls, fieldName);
            } catch (NoSuchFieldException e) {
                try {
                    cls = cls.getSuperclass();
                } catch (Exception ignored) {
                    cls = null;
                }
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Object getStaticField(String className, String fieldName)
            throws NoSuchFieldException {
        if ((className == null) || (fieldName == null)) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class clazz = null;

        try {
            clazz = ReflectManager.getInstance().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }

        // With a null instance, an instance field of that name also fails and the search moves on
        // to superclasses.
        return findField(null, clazz, fieldName);
    }
}
