/*
 * Decodes a byte buffer of tagged little-endian entries into a map from each tag number to its
 * decoded value. parseTestResults walks the buffer with one running offset. At each step it reads
 * a 4-byte tag, picks a decoding by the tag's switch group, calls the matching read helper and
 * moves past the value. Each read is checked with fits first, and a value that would run past the
 * end stops parsing and returns what was gathered so far. The map mixes Integer, Short, Byte,
 * Float, Double, String and byte[] values, so a caller must cast according to the tag.
 */
package app.parser;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class TestResultParser {

	/**
	 * Joins two bytes low byte first; the short cast keeps the sign, so bytes 0x00, 0x80 give
	 * -32768.
	 */
	private static short readShort(byte[] buf, int ofs) {
		return (short) ((buf[ofs + 0] & 0xFF) | ((buf[ofs + 1] & 0xFF) << 8));
	}
	/**
	 * Reads four bytes low byte first with no bounds check, so the caller must keep ofs+3 inside
	 * buf; bytes 0x64, 0, 0, 0 give 100.
	 */
	public static int readInt(byte[] buf, int ofs) {
		return (buf[ofs + 0] & 0xFF) | ((buf[ofs + 1] & 0xFF) << 8) | ((buf[ofs + 2] & 0xFF) << 16)
				| ((buf[ofs + 3] & 0xFF) << 24);
	}

	private static byte readByte(byte[] buf, int ofs) {
		return buf[ofs];
	}

	/**
	 * Builds the 64-bit IEEE 754 pattern from eight bytes, low byte first; the masks are widened
	 * to long because an int shifted by 32 or more would wrap.
	 */
	private static double readDouble(byte[] buf, int ofs, int len) {
		return Double.longBitsToDouble(((buf[ofs + 0] & 0xFF)) | ((buf[ofs + 1] & (long) 0xFF) << 8)
				| ((buf[ofs + 2] & (long) 0xFF) << 16) | ((buf[ofs + 3] & (long) 0xFF) << 24) | ((buf[ofs + 4] & (long) 0xFF) << 32)
				| ((buf[ofs + 5] & (long) 0xFF) << 40) | ((buf[ofs + 6] & (long) 0xFF) << 48)
				| ((buf[ofs + 7] & (long) 0xFF) << 56));
	}

	private static float readFloat(byte[] buf, int ofs, int len) {
		return Float
				.intBitsToFloat((buf[ofs + 0] & 0xFF) | ((buf[ofs + 1] & 0xFF) << 8) | ((buf[ofs + 2] & 0xFF) << 16)
						| ((buf[ofs + 3] & 0xFF) << 24));
	}

	/**
	 * Compares len with size - ofs rather than ofs + len, so a huge len cannot overflow: ofs 8,
	 * len Integer.MAX_VALUE, size 10 gives 2 and fails.
	 */
	private static boolean fits(int ofs, int len, int size) {
		return len >= 0 && ofs >= 0 && len <= size - ofs;
	}

	public static HashMap<Integer, Object> parseTestResults(byte[] result) {
		int offset;
		int size;
		int paramTag;
		HashMap<Integer, Object> testResults = new HashMap<Integer, Object>();

		offset = 0;
		// A null buffer counts as empty, so the loop is skipped and an empty map is returned.
		size = (result != null) ? result.length : 0;

		// Each entry is a 4-byte little-endian tag followed by a value whose
		// encoding depends on the tag; unknown tags carry no value.
		while (offset < size)
		{
			Log.d("TestResultParser", "offset = " + offset);
			// Fewer than four remaining bytes cannot hold a tag, so trailing bytes are ignored.
			if (!fits(offset, 4, size)) {
				break;
			}
			paramTag = readInt(result, offset);
			offset += 4;
			Log.d("TestResultParser", "token = " + paramTag);
			int paramValueSize;
			switch (paramTag) {
			case 100:
			case 101:
			case 600:
			case 900:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				// No length prefix: paramValueSize holds the stored value itself.
				paramValueSize = readInt(result, offset);
				offset += 4;
				// A repeated tag overwrites the value kept for its earlier occurrence.
				testResults.put(paramTag, paramValueSize);
				Log.d("TestResultParser", "value = " + paramValueSize);
				break;

			case 304:
			case 305:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				paramValueSize = readInt(result, offset);
				offset += 4;
				// The declared length only moves the offset, while the float always comes from the
				// next four bytes; with length 6, four bytes are decoded and six skipped.
				if (paramValueSize < 0 || !fits(offset, Math.max(paramValueSize, 4), size)) {
					return testResults;
				}
				float floatValue = readFloat(result, offset, paramValueSize);
				testResults.put(paramTag, floatValue);
				offset += paramValueSize;
				Log.d("TestResultParser", "value = " + floatValue);
				break;

			case 301:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				paramValueSize = readInt(result, offset);
				offset += 4;
				if (paramValueSize < 0 || !fits(offset, Math.max(paramValueSize, 8), size)) {
					return testResults;
				}
				double doubleValue = readDouble(result, offset, paramValueSize);
				testResults.put(paramTag, doubleValue);
				offset += paramValueSize;
				Log.d("TestResultParser", "value = " + doubleValue);
				break;

			case 300:
			case 306:
			case 308:
			case 309:
			case 310:
			case 706:
			case 707:
				if (!fits(offset, 2, size)) {
					return testResults;
				}
				// No length prefix here: the value is always exactly two bytes.
				short sValue = readShort(result, offset);
				offset += 2;
				testResults.put(paramTag, sValue);
				Log.d("TestResultParser", "value = " + sValue);
				break;

			case 314:
				if (!fits(offset, 1, size)) {
					return testResults;
				}
				byte bValue = readByte(result, offset);
				offset += 1;
				testResults.put(paramTag, bValue);
				Log.d("TestResultParser", "value = " + bValue);
				break;

			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 705:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				paramValueSize = readInt(result, offset);
				offset += 4;
				if (!fits(offset, paramValueSize, size)) {
					return testResults;
				}
				// Decodes with the platform default charset; a negative length was already
				// rejected by fits.
				testResults.put(paramTag, new String(result, offset, paramValueSize));
				offset += paramValueSize;
				break;

			case 302:
			case 303:
			case 307:
			case 311:
			case 312:
			case 313:
			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 500:
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
			case 508:
			case 509:
			case 510:
			case 511:
			case 512:
			case 513:
			case 514:
			case 515:
			case 516:
			case 517:
			case 702:
			case 703:
			case 704:
			case 709:
			case 800:
			case 801:
			case 802:
			case 803:
			case 804:
			case 805:
			case 806:
			case 807:
			case 808:
			case 809:
			case 810:
			case 811:
			case 812:
			case 813:
			case 814:
			case 815:
			case 816:
			case 817:
			case 818:
			case 819:
			case 820:
			case 821:
			case 822:
			case 823:
			case 824:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				paramValueSize = readInt(result, offset);
				offset += 4;
				testResults.put(paramTag, paramValueSize);
				Log.d("TestResultParser", "value = " + paramValueSize);
				break;
			case 205:
			case 206:
			case 207:
			case 208:
			case 700:
			case 701:
			case 708:
				if (!fits(offset, 4, size)) {
					return testResults;
				}
				paramValueSize = readInt(result, offset);
				offset += 4;
				if (!fits(offset, paramValueSize, size)) {
					return testResults;
				}
				int newOffset = offset + paramValueSize;
				// copyOfRange copies, so the map does not share the input buffer; a zero length
				// gives an empty array.
				byte[] byteArr = Arrays.copyOfRange(result, offset, newOffset);
				offset = newOffset;
				testResults.put(paramTag, byteArr);
				break;
			// Unknown tags consume nothing after the tag, so the next four bytes are read as
			// another tag.
			default:
				break;
			}
		}
		return testResults;
	}
}
