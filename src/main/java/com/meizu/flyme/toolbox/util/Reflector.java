/*
 * Fluent reflection wrapper: each Reflector holds one target, either a Class for static access or
 * an instance, and each operation returns a new Reflector around its result, so calls chain and
 * end with get(). Fields and methods are searched among public members first, then among declared
 * members up the superclass chain. Each hit is stored in a static map keyed by class name, member
 * name and, for methods, parameter types. When no exact method signature exists, a looser pass
 * accepts a method whose parameters are assignable from the argument types after boxing.
 * Reflective failures surface as the unchecked ReflectionException.
 */
package com.meizu.flyme.toolbox.util;

import android.util.Pair;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class Reflector {

    /**
     * Shared by all instances and threads. Keys are the class name for classes, class&field for
     * fields, and class&method followed by the bracketed parameter type list for methods, e.g.
     * "pkg.Cls&open[int]".
     */
    private static ConcurrentHashMap<String, Class> classCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Field> fieldCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<>();

    private final Object target;
    /**
     * True when target is a Class used for static members; getTargetClass then returns target
     * itself instead of its runtime class.
     */
    private final boolean targetIsClass;

    private Reflector(Class<?> targetClass) {
        target = targetClass;
        targetIsClass = true;
    }

    private Reflector(Object object) {
        target = object;
        targetIsClass = false;
    }

    public static Reflector forName(String className) throws ReflectionException {
        return forClass(findClass(className));
    }

    private static Class<?> findClass(String className) throws ReflectionException {
        try {
            Class<?> cls = classCache.get(className);
            // A failed Class.forName is not stored, so a later call tries the lookup again.
            if (cls == null) {
                cls = Class.forName(className);
                classCache.put(className, cls);
            }
            return cls;
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static Reflector forClass(Class<?> clazz) {
        return new Reflector(clazz);
    }

    public static Reflector forInstance(Object object) {
        return new Reflector(object);
    }

    public static <T extends AccessibleObject> T makeAccessible(T object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Member) {
            Member member = (Member) object;
            // Public members of public classes are returned untouched; any other member is made
            // accessible, so private and protected members found by the declared-member search can
            // be used.
            if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return object;
            }
        }
        if (!object.isAccessible()) {
            object.setAccessible(true);
        }
        return object;
    }

    /**
     * Maps each primitive type, void included, to its box class so that paramsMatch can compare
     * types with isAssignableFrom; e.g. int becomes Integer, so an Integer argument matches an int
     * parameter. Non-primitive classes come back unchanged.
     */
    public static Class<?> toWrapperClass(Class<?> primitiveClass) {
        if (primitiveClass == null) {
            return null;
        } else if (primitiveClass.isPrimitive()) {
            if (boolean.class == primitiveClass) {
                primitiveClass = Boolean.class;
            } else if (int.class == primitiveClass) {
                primitiveClass = Integer.class;
            } else if (long.class == primitiveClass) {
                primitiveClass = Long.class;
            } else if (short.class == primitiveClass) {
                primitiveClass = Short.class;
            } else if (byte.class == primitiveClass) {
                primitiveClass = Byte.class;
            } else if (double.class == primitiveClass) {
                primitiveClass = Double.class;
            } else if (float.class == primitiveClass) {
                primitiveClass = Float.class;
            } else if (char.class == primitiveClass) {
                primitiveClass = Character.class;
            } else if (void.class == primitiveClass) {
                primitiveClass = Void.class;
            }
        }
        return primitiveClass;
    }

    private static Reflector invokeMethod(Method method, Object target, Object... args) throws ReflectionException {
        try {
            makeAccessible(method);
            // After a void method the chain continues on the same target; otherwise the new
            // wrapper holds the return value, which may be null.
            if (method.getReturnType() == void.class) {
                method.invoke(target, args);
                return forInstance(target);
            } else {
                return forInstance(method.invoke(target, args));
            }
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    private static Class<?>[] toClasses(Object... args) {
        if (args == null) {
            return new Class[0];
        }
        Class<?>[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Class) {
                argTypes[i] = (Class<?>) arg;
            } else {
                // For lookup, a Class argument stands for its own type, and a null argument
                // becomes NullArgumentMarker, which paramsMatch accepts for any parameter; e.g.
                // ("x", null) gives [String, NullArgumentMarker].
                argTypes[i] = arg == null ? NullArgumentMarker.class : arg.getClass();
            }
        }
        return argTypes;
    }

    public <T> T get() {
        return (T) target;
    }

    public Class<?> getTargetClass() {
        return targetIsClass ? ((Class<?>) target) : target.getClass();
    }

    public Reflector getField(String name) throws ReflectionException {
        try {
            // Only the Field is stored per class and field name; its value is read fresh from
            // target on each call, and Field.get ignores target for static fields.
            String key = getTargetClass().getName() + "&" + name;
            Field field = fieldCache.get(key);
            if (field == null) {
                field = findField(name);
                fieldCache.put(key, field);
            }
            return forInstance(field.get(target));
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public <T> T getFieldValue(String name) throws ReflectionException {
        return (T) this.getField(name).get();
    }

    private Field findField(String name) throws ReflectionException {
        Class<?> cls = getTargetClass();
        try {
            // Public fields, inherited ones included, are tried first; then declared fields are
            // checked from the target class upward, so a private field in a superclass is also
            // found. The exception thrown at the top of the chain wraps the first
            // NoSuchFieldException.
            return makeAccessible(cls.getField(name));
        } catch (NoSuchFieldException e) {
            while (true) {
                try {
                    return makeAccessible(cls.getDeclaredField(name));
                } catch (NoSuchFieldException ex) {
                    cls = cls.getSuperclass();
                    if (cls == null) {
                        throw new ReflectionException(e);
                    }
                }
            }
        }
    }

    public Reflector invoke(String methodName, Object... args) throws ReflectionException {
        Method method = findMethodForArgs(methodName, args);
        return invokeMethod(method, target, args);
    }

    public Reflector invokeNoArgs(String methodName) throws ReflectionException {
        Method method = findMethodForArgs(methodName, new Object[0]);
        return invokeMethod(method, target, new Object[0]);
    }

    /**
     * Each pair holds an argument value and the parameter type to look up, so primitives can be
     * named exactly: Pair(0, int.class) finds m(int) even though the boxed value's class is
     * Integer. The values are then passed in order.
     */
    public Reflector invokeWithPairs(String methodName, Pair<Object, Class<?>>... pairs) throws ReflectionException {
        Method method = findMethod(methodName, pairs);
        final Object[] args = new Object[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            args[i] = pairs[i].first;
        }
        try {
            makeAccessible(method);
            if (method.getReturnType() == void.class) {
                method.invoke(target, args);
                return forInstance(target);
            } else {
                return forInstance(method.invoke(target, args));
            }
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public Method findMethod(String methodName, Pair<?, Class<?>>... pairs) throws ReflectionException {
        Class<?>[] argTypes = new Class[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            argTypes[i] = pairs[i].second;
        }
        // The exact and the loose lookup share one cache entry per key, so a method found by the
        // loose match is returned directly next time, without another exact attempt.
        String key = getTargetClass().getName() + "&" + methodName + Arrays.toString(argTypes);
        try {
            Method method = methodCache.get(key);
            if (method == null) {
                method = lookupMethod(methodName, argTypes);
                methodCache.put(key, method);
            }
            return method;
        } catch (NoSuchMethodException e) {
            try {
                Method method = methodCache.get(key);
                if (method == null) {
                    method = findSimilarMethod(methodName, argTypes);
                    methodCache.put(key, method);
                }
                return method;
            } catch (NoSuchMethodException ex) {
                throw new ReflectionException(ex);
            }
        }
    }

    /**
     * Like findMethod, but the parameter types come from the runtime classes of the argument
     * values through toClasses, so an Integer value needs the loose pass to match an int
     * parameter.
     */
    public Method findMethodForArgs(String methodName, Object... args) throws ReflectionException {
        Class<?>[] argTypes = toClasses(args);
        String key = getTargetClass().getName() + "&" + methodName + Arrays.toString(argTypes);
        try {
            Method method = methodCache.get(key);
            if (method == null) {
                method = lookupMethod(methodName, argTypes);
                methodCache.put(key, method);
            }
            return method;
        } catch (NoSuchMethodException e) {
            try {
                Method method = methodCache.get(key);
                if (method == null) {
                    method = findSimilarMethod(methodName, argTypes);
                    methodCache.put(key, method);
                }
                return method;
            } catch (NoSuchMethodException ex) {
                throw new ReflectionException(ex);
            }
        }
    }

    /**
     * Exact match on name and parameter types: public methods, inherited ones included, first,
     * then the declared methods of each class up the chain.
     */
    private Method lookupMethod(String methodName, Class<?>[] argTypes) throws NoSuchMethodException {
        Class<?> cls = getTargetClass();
        try {
            return cls.getMethod(methodName, argTypes);
        } catch (NoSuchMethodException e) {
            while (true) {
                try {
                    return cls.getDeclaredMethod(methodName, argTypes);
                } catch (NoSuchMethodException ex) {
                    cls = cls.getSuperclass();
                    if (cls == null) {
                        throw new NoSuchMethodException();
                    }
                }
            }
        }
    }

    /**
     * Loose match by name, parameter count and assignability. The first fitting method wins, in
     * the order getMethods and getDeclaredMethods return them, so overloads that all fit are not
     * ranked.
     */
    public Method findSimilarMethod(String methodName, Class<?>... argTypes) throws NoSuchMethodException {
        Class<?> cls = getTargetClass();
        String formatArgs = Arrays.toString(argTypes);
        //先找公开方法
        for (Method method : cls.getMethods()) {
            if (matchesMethod(method, methodName, argTypes)) {
                return method;
            }
        }
        //再沿父类逐级找声明的方法
        do {
            for (Method method : cls.getDeclaredMethods()) {
                if (matchesMethod(method, methodName, argTypes)) {
                    return method;
                }
            }
            cls = cls.getSuperclass();
        } while (cls != null);
        throw new NoSuchMethodException("No similar method " + methodName
                + " with params " + formatArgs + " could be found on type " + getTargetClass() + ".");
    }

    private boolean matchesMethod(Method method, String name, Class<?>[] argTypes) {
        return method.getName().equals(name) && paramsMatch(method.getParameterTypes(), argTypes);
    }

    private boolean paramsMatch(Class<?>[] methodParams, Class<?>[] argTypes) {
        if (methodParams.length == argTypes.length) {
            for (int i = 0; i < argTypes.length; i++) {
                // A null argument fits any parameter; otherwise both sides are boxed before
                // isAssignableFrom, so Integer fits int and Number, but Long does not fit int.
                if (argTypes[i] != NullArgumentMarker.class && !toWrapperClass(methodParams[i]).isAssignableFrom(toWrapperClass(argTypes[i]))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal when their targets are equal, whether the target is a class or an
        // instance; hashCode hashes the same target, so the two stay consistent.
        return obj instanceof  Reflector ? Objects.equals(target, ((Reflector) obj).get()) : false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(target);
    }

    @Override
    public String toString() {
        return String.valueOf(target);
    }

    /**
     * Unchecked wrapper for every reflective failure in this class, with the original exception as
     * its cause.
     */
    public static class ReflectionException extends RuntimeException {
        private static final long serialVersionUID = -6213149635297151442L;

        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Type that stands for a null argument in lookup keys and in parameter matching.
     */
    private static class NullArgumentMarker {
    }
}
