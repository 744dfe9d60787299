package fm.icelink;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Hashes and random bytes for ICE foundations and TURN connection IDs.
 */
class Crypto
{
	private static final SecureRandom _random = new SecureRandom();

	/**
	 * Gets the MD5 hash of the UTF-8 bytes of a string.
	 */
	public static byte[] getMd5Hash(String value) throws Exception
	{
		return MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
	}

	/**
	 * Gets cryptographically strong random bytes.
	 */
	public static byte[] secureRandom(int count)
	{
		byte[] bytes = new byte[count];
		_random.nextBytes(bytes);
		return bytes;
	}
}
