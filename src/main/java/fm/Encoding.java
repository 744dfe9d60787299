/*
 * Converts between strings and bytes using UTF-8, falling back to the platform default charset if
 * the UTF-8 name is rejected.
 */
package fm;

import java.io.UnsupportedEncodingException;

public class Encoding {

	public static Encoding getUTF8() {
	
		return new Encoding();
	}

	public String getString(byte[] bytes) {
		return getString(bytes, 0, bytes.length);
	}

	public String getString(byte[] bytes, int index, int count) {
	
		if (bytes == null) {
	
			// Null input gives null.
			return null;
		}
	
		try {
			return new String(bytes, index, count, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, index, count);
		}
	}

	public byte[] getBytes(String str) {
	
		if (str == null) {
	
			return null;
		}
	
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	public int getByteCount(String str) {
	
		// Counts encoded UTF-8 bytes, not characters: "é" gives 2.
		byte[] bytes = getBytes(str);
	
		return bytes.length;
	}
}
