/*
 * Asks a hidden platform class, through reflection, whether the product is an international build.
 * The class, the method and the answer are kept in static fields after the first successful
 * lookup; any reflection failure prints a stack trace and yields false.
 */
package com.meizu.flyme.toolbox.util;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProductRegionHelper {
    private static Class buildExtClass;
    private static Method isInternationalMethod;
    private static Boolean cachedIsInternational;

    @SuppressLint("PrivateApi")
    public static boolean isProductInternational() {
        try {
            if (buildExtClass == null) {
                buildExtClass = Class.forName("android.os.BuildExt");
            }
            if (isInternationalMethod == null) {
                isInternationalMethod = buildExtClass.getMethod("isProductInternational");
                // The static method is invoked only together with the method lookup, so every
                // later call returns the stored answer without invoking it again.
                cachedIsInternational = (Boolean) isInternationalMethod.invoke(null);
            }
            return cachedIsInternational.booleanValue();
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
