/*
 * Converts between bytes and standard Base64 text with java.util.Base64; decoding malformed text
 * throws IllegalArgumentException.
 */
package fm;

/** Base64 conversions. */
public class Convert {
	public static String toBase64String(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] fromBase64String(String value) {
		return java.util.Base64.getDecoder().decode(value);
	}
}
