package fm.icelink;

/**
 * REQUESTED-ADDRESS-FAMILY (RFC 6156): the family of the relayed address asked for.
 */
class STUNRequestedAddressFamilyAttribute extends STUNAttribute
{
	private byte _family;

	public STUNRequestedAddressFamilyAttribute(byte family)
	{
		_family = family;
	}

	public byte getFamily()
	{
		return _family;
	}

	public int getTypeValue()
	{
		return RequestedAddressFamilyType;
	}

	byte[] getValueBytes()
	{
		return new byte[] { _family, 0, 0, 0 };
	}
}
