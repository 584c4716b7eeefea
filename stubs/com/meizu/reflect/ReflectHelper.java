// Stand-in for the device maker's com.meizu.reflect ReflectHelper: plain Java reflection.
package com.meizu.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    /**
     * Calls the named method, declared on the object's class or a superclass, whatever its
     * access. A missing method or a failing call is thrown to the caller.
     */
    public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes,
            Object[] args) throws Exception {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }
}
