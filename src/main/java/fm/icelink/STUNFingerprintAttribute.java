package fm.icelink;

/**
 * FINGERPRINT (RFC 5389 section 15.5): CRC-32 of the message up to this attribute, XOR-ed with
 * 0x5354554E. It is computed when the message is encoded and checked when it is parsed.
 */
class STUNFingerprintAttribute extends STUNAttribute
{
	private long _value;

	public STUNFingerprintAttribute()
	{
	}

	STUNFingerprintAttribute(long value)
	{
		_value = value;
	}

	public long getValue()
	{
		return _value;
	}

	public int getTypeValue()
	{
		return FingerprintType;
	}

	byte[] getValueBytes()
	{
		return writeInt(_value);
	}

	static long compute(byte[] data, int offset, int length)
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data, offset, length);
		return (crc.getValue() ^ (STUN.FingerprintXor & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
	}
}
