/*
 * Caches reflective lookups so repeated calls skip Class.forName and member searches. One static
 * map holds a ClassCache per class name. Each lookup method first makes sure an entry exists for
 * the class, loading it by name or storing the given Class if that fails. It then checks the entry
 * for a key built from the member's name and parameter types, and only on a miss asks the Class
 * and stores the answer. Lookup failures such as NoSuchMethodException propagate and leave nothing
 * cached.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectManager {

    /**
     * Static, but created in the private constructor, so it exists once getInstance() has
     * initialized the holder.
     */
    private static HashMap<String, ClassCache> classCache;

    /**
     * Holder idiom: the instance is built on the first getInstance() call, with JVM class
     * initialization guarding its creation.
     */
    private static class SingletonHolder{
        private static final ReflectManager instance = new ReflectManager();
    }

    private ReflectManager(){
        classCache = new HashMap<>();
    }
    public static ReflectManager getInstance(){
        return SingletonHolder.instance;
    }

    private void cacheClass(String className, ClassCache cachedClass) {
        classCache.put(className, cachedClass);
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, true);
    }

    /**
     * With cache true, a hit returns the stored Class, and a miss loads it via Class.forName and
     * stores a new entry. With false, the map is neither read nor written. A null Boolean throws
     * NullPointerException on unboxing, and a ClassNotFoundException caches nothing.
     */
    public Class<?> loadClass(String className, Boolean cache) throws ClassNotFoundException {
        if(cache){
            ClassCache cachedClass = classCache.get(className);
            if (cachedClass != null) {
                return cachedClass.clazz;
            } else{
                Class<?> loadedClass = Class.forName(className);
                cacheClass(className, new ClassCache(loadedClass, className));
                return loadedClass;
            }
        } else{
            return Class.forName(className);
        }
    }

    public Method getPublicMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
        //1.先判断class是否加过载过缓存
        ClassCache cachedClass = classCache.get(clazz.getName());
        if(cachedClass == null){
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Not found again by name, e.g. from another class loader: the given class is kept.
                cacheClass(clazz.getName(), new ClassCache(clazz, clazz.getName()));
            }
        }
        ClassCache classCache = ReflectManager.classCache.get(clazz.getName());
        if(classCache == null){
            return null;
        }

        //2.先判断Method是否加载过缓存
        StringBuilder stringBuilder = new StringBuilder("public ").append(methodName);
        // The key appends each type's toString. For example, get(String, String) becomes "public
        // getclass java.lang.Stringclass java.lang.String", and an int parameter adds "int". The
        // "public " prefix keeps it apart from getDeclaredMethod's keys.
        int length = paramTypes.length;
        for (int i = 0; i < length; i++) {
            stringBuilder.append(paramTypes[i].toString());
        }
        String methodNameWithParamType = stringBuilder.toString();
        Method cachedPublicMethod = classCache.getMethod(methodNameWithParamType);

        if (cachedPublicMethod != null) {
            return cachedPublicMethod;
        }

        // Includes inherited public methods.
        Method publicMethod = clazz.getMethod(methodName, paramTypes);
        // Stored only after getMethod succeeds; a NoSuchMethodException leaves no entry, so a
        // later call searches again.
        classCache.putMethod(methodNameWithParamType, publicMethod);
        return publicMethod;
    }

    public Method getDeclaredMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
        //1.先判断class是否加过载过缓存
        ClassCache cachedClass = classCache.get(clazz.getName());
        if(cachedClass == null){
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Not found again by name, e.g. from another class loader: the given class is kept.
                cacheClass(clazz.getName(), new ClassCache(clazz, clazz.getName()));
            }
        }

        ClassCache classCache = ReflectManager.classCache.get(clazz.getName());
        if(classCache == null){
            return null;
        }

        //2.先判断Method是否加载过缓存
        StringBuilder stringBuilder = new StringBuilder(methodName);
        int length = paramTypes.length;
        for (int i = 0; i < length; i++) {
            stringBuilder.append(paramTypes[i].toString());
        }
        String methodNameWithParamType = stringBuilder.toString();
        Method cachedDeclaredMethod = classCache.getMethod(methodNameWithParamType);

        if(cachedDeclaredMethod != null){
            return cachedDeclaredMethod;
        }

        // Searches only methods declared by clazz itself, of any visibility, not inherited ones.
        Method declaredMethod = clazz.getDeclaredMethod(methodName, paramTypes);
        classCache.putMethod(methodNameWithParamType, declaredMethod);
        return declaredMethod;
    }

    public Field getDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        //1.先判断class是否加过载过缓存
        ClassCache cachedClass = classCache.get(clazz.getName());
        if(cachedClass == null){
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Not found again by name, e.g. from another class loader: the given class is kept.
                cacheClass(clazz.getName(), new ClassCache(clazz, clazz.getName()));
            }
        }
        ClassCache classCache = ReflectManager.classCache.get(clazz.getName());
        if(classCache == null){
            return null;
        }

        // Fields are keyed by name alone, since a Java class cannot declare two fields of the same
        // name.
        Field cachedField = classCache.getField(fieldName);
        if(cachedField != null){
            return cachedField;
        }

        // Only clazz's own fields; an inherited one throws NoSuchFieldException, which
        // ReflectUtils.findField relies on to climb superclasses.
        Field declaredField = clazz.getDeclaredField(fieldName);
        classCache.putField(fieldName, declaredField);
        return declaredField;
    }
}
