package fm.icelink;

/**
 * Represents a standard CRC32 checksum implementation.
 */
public class CRC32 {

	/**
	 * Computes a checksum.
	 * @param buffer Data to compute.
	 * @return Checksum.
	 */
	public static long compute(byte[] buffer) {
    	java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
		crc32.update(buffer);
		return crc32.getValue();
    }

}
