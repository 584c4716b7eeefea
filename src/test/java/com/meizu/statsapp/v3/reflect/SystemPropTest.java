/*
 * Checks the reflection helpers against Robolectric's shadowed SystemProperties. An override is
 * read back as text and as an Integer, and absent keys give the supplied default.
 * ReflectUtils.invoke calls an instance method by name (the length of "abcd" is 4), and
 * getStaticField reads a static field given its class name.
 */
package com.meizu.statsapp.v3.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemPropTest {

    @Test
    public void readsPropertiesThroughReflection() throws Exception {
        ShadowSystemProperties.override("persist.test.toolbox", "12");
        assertEquals("12", SystemProp.get("persist.test.toolbox"));
        assertEquals(Integer.valueOf(12), SystemProp.getInt("persist.test.toolbox", 0));
        assertEquals("d", SystemProp.get("persist.test.absent", "d"));
        assertEquals(Integer.valueOf(3), SystemProp.getInt("persist.test.absent", 3));
        assertEquals(4, ReflectUtils.invoke("abcd", "length", new Object[0]));
        assertEquals(Integer.MAX_VALUE, ReflectUtils.getStaticField("java.lang.Integer", "MAX_VALUE"));
    }
}
