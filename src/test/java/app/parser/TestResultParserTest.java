/*
 * Checks TestResultParser.parseTestResults against hand-built little-endian byte records. Each
 * record starts with a four-byte tag, and the tag decides the layout: either a bare value, or a
 * four-byte size followed by the value or raw bytes. The tests cover every value kind and an
 * unknown tag. They also cover input that is cut short, null, or has a bad size, where parsing
 * stops but keeps the entries already read.
 */
package app.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TestResultParserTest {

    private static ByteBuffer buffer() {
        return ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] bytes(ByteBuffer b) {
        // Only the bytes written so far: position marks the end before flip rewinds. For example,
        // two putInts give 8 bytes.
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    @Test
    public void parsesEachValueKindByTag() {
        ByteBuffer b = buffer();
        b.putInt(100).putInt(42);
        b.putInt(304).putInt(4).putFloat(1.5f);
        b.putInt(301).putInt(8).putDouble(-2.25);
        b.putInt(300).putShort((short) -1);
        b.putInt(314).put((byte) 7);
        b.putInt(200).putInt(2).put("ok".getBytes());
        b.putInt(205).putInt(3).put(new byte[] {1, 2, 3});
        // Parsing goes on past it, as tag 400 after it still being read shows.
        b.putInt(999); // unknown tag: no value
        b.putInt(400).putInt(-5);
        HashMap<Integer, Object> map = TestResultParser.parseTestResults(bytes(b));
        assertEquals(42, map.get(100));
        assertEquals(1.5f, map.get(304));
        assertEquals(-2.25, map.get(301));
        assertEquals((short) -1, map.get(300));
        assertEquals((byte) 7, map.get(314));
        assertEquals("ok", map.get(200));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) map.get(205));
        assertEquals(-5, map.get(400));
        // Eight tags are stored; the unknown 999 adds no entry.
        assertEquals(8, map.size());
    }

    @Test
    public void truncatedOrBadLengthsKeepWhatWasRead() {
        ByteBuffer b = buffer();
        b.putInt(100).putInt(1);
        // Declares 50 bytes but only five follow, so this record is dropped and only tag 100
        // remains.
        b.putInt(200).putInt(50).put("short".getBytes());
        assertEquals(1, TestResultParser.parseTestResults(bytes(b)).size());

        b = buffer();
        b.putInt(101).putInt(9);
        // A negative size ends parsing, so the float after it is never read.
        b.putInt(304).putInt(-1).putFloat(2f);
        HashMap<Integer, Object> map = TestResultParser.parseTestResults(bytes(b));
        assertEquals(9, map.get(101));
        assertEquals(1, map.size());

        // A float whose declared size is smaller than 4 still needs 4 bytes present.
        b = buffer();
        b.putInt(305).putInt(2).putShort((short) 0);
        assertEquals(0, TestResultParser.parseTestResults(bytes(b)).size());
        assertEquals(0, TestResultParser.parseTestResults(null).size());
        // Three bytes are too few even for one tag.
        assertEquals(0, TestResultParser.parseTestResults(new byte[] {1, 0, 0}).size());
    }
}
