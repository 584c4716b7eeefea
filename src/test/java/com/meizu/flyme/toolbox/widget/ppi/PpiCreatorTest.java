/*
 * Checks that PpiCreator.getPpi takes a base density chosen by the model property and scales it
 * linearly with screen width, 1080 being the width the base values are given for. model()
 * overrides the property and clears the cached model field so that the new value is read.
 */
package com.meizu.flyme.toolbox.widget.ppi;

import static org.junit.Assert.assertEquals;

import com.meizu.flyme.toolbox.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PpiCreatorTest {

    private static void model(String model) throws Exception {
        ShadowSystemProperties.override("ro.product.flyme.model", model);
        Field cached = DeviceUtils.class.getDeclaredField("flymeModel");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void densityFollowsTheModelAndScalesWithWidth() throws Exception {
        model("M2191");
        assertEquals(393.85f, PpiCreator.getPpi(1080), 0.001f);
        // 1440 × 393.85 / 1080 ≈ 525.13.
        assertEquals(1440 * 393.85f / 1080f, PpiCreator.getPpi(1440), 0.001f);
        model("m1891");
        assertEquals(493.6487f, PpiCreator.getPpi(1440), 0.001f);
        model("");
        // An empty model gets the fallback density.
        assertEquals(400.5285f, PpiCreator.getPpi(1080), 0.001f);
    }
}
