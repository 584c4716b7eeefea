/*
 * Plain JUnit tests, without Robolectric, that give l and m boundary strings and expect exact
 * results: values at the limits of int and long and one past them, signs without digits, empty
 * text, digits outside the radix, and radix values below 2 or above 36.
 */
package kotlin.a0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StringNumberConversionsTest {

    @Test
    public void parsesUpToTheLimitsAndRejectsOverflow() {
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), l.a("2147483647"));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), l.a("-2147483648"));
        // One past Integer.MAX_VALUE; null is expected here, not a wrapped negative.
        assertNull(l.a("2147483648"));
        assertNull(l.a("-2147483649"));
        assertEquals(Integer.valueOf(255), l.a("+ff", 16));
        assertEquals(Long.valueOf(Long.MIN_VALUE), l.b("-9223372036854775808"));
        assertNull(l.b("9223372036854775808"));
        assertNull(l.a("-"));
        assertNull(l.a(""));
        assertNull(l.a("12a"));
        // 'z' is digit 35, so radix 35 cannot hold it and radix 36 can.
        assertNull(l.a("z", 35));
        assertEquals(Integer.valueOf(35), l.a("z", 36));
    }

    @Test
    public void badRadixThrows() {
        assertThrows(IllegalArgumentException.class, () -> l.a("1", 1));
        assertThrows(IllegalArgumentException.class, () -> l.b("1", 37));
    }

    @Test
    public void startsWithHonoursCase() {
        assertTrue(m.a("Toolbox", "tool", true));
        assertFalse(m.a("Toolbox", "tool", false));
        assertTrue(m.a("Toolbox", 4, "BOX", 0, 3, true));
    }
}
