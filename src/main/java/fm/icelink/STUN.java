package fm.icelink;

import java.security.MessageDigest;

/**
 * STUN (RFC 5389) constants and credential keys.
 */
class STUN
{
	/**
	 * The magic cookie found in every STUN header.
	 */
	public static final int MagicCookie = 0x2112A442;

	/**
	 * The value XOR-ed into the CRC-32 of a FINGERPRINT attribute.
	 */
	public static final int FingerprintXor = 0x5354554E;

	public static final int HeaderLength = 20;

	/**
	 * The key for short-term credentials: the password itself (RFC 5389 section 15.4).
	 */
	public static byte[] createShortTermKey(String password) throws Exception
	{
		if (password == null)
		{
			throw new Exception("password cannot be null.");
		}
		return password.getBytes("UTF-8");
	}

	/**
	 * The key for long-term credentials: MD5(username ":" realm ":" password).
	 */
	public static byte[] createLongTermKey(String username, String realm, String password) throws Exception
	{
		String s = (username == null ? "" : username) + ":" + (realm == null ? "" : realm) + ":" + (password == null ? "" : password);
		return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
	}

	/**
	 * Gets whether the bytes start with a STUN header (top two bits zero and the magic cookie).
	 */
	public static boolean isStun(byte[] buffer, int offset, int length)
	{
		if (buffer == null || length < HeaderLength)
		{
			return false;
		}
		if ((buffer[offset] & 0xC0) != 0)
		{
			return false;
		}
		return readInt(buffer, offset + 4) == MagicCookie;
	}

	static int readShort(byte[] b, int offset)
	{
		return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
	}

	static int readInt(byte[] b, int offset)
	{
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	static void writeShort(byte[] b, int offset, int value)
	{
		b[offset] = (byte)(value >> 8);
		b[offset + 1] = (byte)value;
	}

	static void writeInt(byte[] b, int offset, int value)
	{
		b[offset] = (byte)(value >> 24);
		b[offset + 1] = (byte)(value >> 16);
		b[offset + 2] = (byte)(value >> 8);
		b[offset + 3] = (byte)value;
	}
}
