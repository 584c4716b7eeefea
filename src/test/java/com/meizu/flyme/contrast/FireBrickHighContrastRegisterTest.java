/*
 * Checks that the method named by the HighContrastRegister annotation on
 * FireBrickHighContrastRegister can be called statically with no arguments, and that afterwards
 * the shared HighContrastColorTable contains the int value of every public ThemeColors field whose
 * name ends in _firebrick.
 */
package com.meizu.flyme.contrast;

import static org.junit.Assert.assertTrue;

import com.meizu.common.app.HighContrastColorTable;
import com.meizu.common.util.HighContrastRegister;

import flyme.common.res.ThemeColors;

import org.junit.Test;

import java.lang.reflect.Field;

public class FireBrickHighContrastRegisterTest {

    @Test
    public void registerNamedByTheAnnotationAddsEveryFirebrickColour() throws Exception {
        String method = FireBrickHighContrastRegister.class.getAnnotation(HighContrastRegister.class).registerImpl();
        FireBrickHighContrastRegister.class.getMethod(method).invoke(null);
        for (Field field : ThemeColors.class.getFields()) {
            if (field.getName().endsWith("_firebrick")) {
                // The field name is the assertion message, so a failure names the colour that was
                // not added.
                assertTrue(field.getName(), HighContrastColorTable.getInstance().contains(field.getInt(null)));
            }
        }
    }
}
