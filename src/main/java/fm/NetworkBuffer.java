package fm;

/** Reads network-order (big-endian) data. */
public class NetworkBuffer {
	/** The next length bytes of the stream. */
	public static byte[] readStream(int length, ByteInputStream stream) throws Exception {
		byte[] bytes = new byte[length];
		int read = 0;
		while (read < length) {
			int count = stream.read(bytes, read, length - read);
			if (count <= 0) {
				throw new Exception("Could not read enough bytes from the stream.");
			}
			read += count;
		}
		return bytes;
	}

	/** Two bytes at the index read as an unsigned 16-bit value. */
	public static int fromData16(byte[] data, int index) {
		return BitAssistant.toIntegerFromShortNetwork(data, index);
	}
}
