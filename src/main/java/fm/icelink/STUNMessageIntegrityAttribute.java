package fm.icelink;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MESSAGE-INTEGRITY (RFC 5389 section 15.4): HMAC-SHA1 over the message up to this attribute,
 * with the header length counting up to its end. An attribute made for sending holds the key
 * and is filled in when the message is encoded; a parsed one holds the HMAC and the bytes it
 * covers, so isValid can check it against a key.
 */
class STUNMessageIntegrityAttribute extends STUNAttribute
{
	private byte[] _key;
	private byte[] _hmac;
	private byte[] _signedBytes;

	public STUNMessageIntegrityAttribute(byte[] key)
	{
		_key = key;
	}

	STUNMessageIntegrityAttribute(byte[] hmac, byte[] signedBytes)
	{
		_hmac = hmac;
		_signedBytes = signedBytes;
	}

	public byte[] getKey()
	{
		return _key;
	}

	public byte[] getHmac()
	{
		return _hmac;
	}

	public int getTypeValue()
	{
		return MessageIntegrityType;
	}

	byte[] getValueBytes()
	{
		return _hmac == null ? new byte[20] : _hmac;
	}

	static byte[] computeHmac(byte[] key, byte[] data, int offset, int length) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key == null || key.length == 0 ? new byte[1] : key, "HmacSHA1"));
		mac.update(data, offset, length);
		return mac.doFinal();
	}

	/**
	 * Checks the received HMAC against one computed with the given key.
	 */
	public boolean isValid(byte[] key) throws Exception
	{
		if (_hmac == null || _signedBytes == null || key == null)
		{
			return false;
		}
		byte[] expected = computeHmac(key, _signedBytes, 0, _signedBytes.length);
		return java.security.MessageDigest.isEqual(expected, _hmac);
	}
}
