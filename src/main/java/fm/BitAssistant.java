/*
 * Static helpers that copy, fill, slice and hex-print byte arrays and pack or unpack big-endian
 * integers; the wider readers are built from the narrower ones, so toLongNetwork rests on
 * toIntegerNetwork and toLongFromIntegerNetwork.
 */
package fm;

/** Byte-array helpers; "Network" means big-endian (network byte order). */
public class BitAssistant {
	public static byte castByte(int value) {
		return (byte) value;
	}

	public static void copy(byte[] source, int sourceIndex, byte[] destination, int destinationIndex, int length) {
		System.arraycopy(source, sourceIndex, destination, destinationIndex, length);
	}

	/** Sets length bytes from index to the value. */
	public static void set(byte[] array, int index, int length, int value) {
		// Only the low 8 bits of value are stored, so 256 fills with 0 and -1 with 0xFF;
		// Arrays.fill throws when index + length passes the array's end.
		java.util.Arrays.fill(array, index, index + length, (byte) value);
	}

	public static void set(byte[] array, int index, int length, byte value) {
		java.util.Arrays.fill(array, index, index + length, value);
	}

	public static byte[] subArray(byte[] array, int index) {
		return subArray(array, index, array.length - index);
	}

	public static byte[] subArray(byte[] array, int index, int length) {
		byte[] result = new byte[length];
		System.arraycopy(array, index, result, 0, length);
		return result;
	}

	public static String getHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two lower-case digits, high nibble first; the 0xF mask drops sign
			// extension, so byte -1 prints as "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/** The low 32 bits of the value as 4 bytes. */
	public static byte[] getIntegerBytesFromLongNetwork(long value) {
		return getIntegerBytesNetwork((int) value);
	}

	public static byte[] getIntegerBytesNetwork(int value) {
		// Most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static short toShortNetwork(byte[] bytes, int index) {
		return (short) (((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF));
	}

	/** Two bytes read as an unsigned 16-bit value. */
	public static int toIntegerFromShortNetwork(byte[] bytes, int index) {
		return ((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF);
	}

	public static int toIntegerNetwork(byte[] bytes, int index) {
		return ((bytes[index] & 0xFF) << 24) | ((bytes[index + 1] & 0xFF) << 16) | ((bytes[index + 2] & 0xFF) << 8) | (bytes[index + 3] & 0xFF);
	}

	/** Four bytes read as an unsigned 32-bit value. */
	public static long toLongFromIntegerNetwork(byte[] bytes, int index) {
		// The mask undoes the sign: bytes FF FF FF FF give 4294967295, not -1.
		return toIntegerNetwork(bytes, index) & 0xFFFFFFFFL;
	}

	public static long toLongNetwork(byte[] bytes, int index) {
		// The first four bytes form the high half; the low half is masked so its sign bit can't
		// spill into it.
		return ((long) toIntegerNetwork(bytes, index) << 32) | toLongFromIntegerNetwork(bytes, index + 4);
	}
}
