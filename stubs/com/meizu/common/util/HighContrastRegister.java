// Stand-in for the device maker's com.meizu.common.util HighContrastRegister: marks a class whose
// named static method adds its colours to the high-contrast table.
package com.meizu.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HighContrastRegister {
    /** Name of the static no-argument method that registers the colours. */
    String registerImpl();
}
