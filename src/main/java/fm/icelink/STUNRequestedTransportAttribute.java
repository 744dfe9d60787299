package fm.icelink;

/**
 * REQUESTED-TRANSPORT (RFC 5766): the IP protocol number of the relay (17 UDP, 6 TCP per RFC 6062).
 */
class STUNRequestedTransportAttribute extends STUNAttribute
{
	public static byte getUdpProtocol()
	{
		return 17;
	}

	public static byte getTcpProtocol()
	{
		return 6;
	}

	private byte _protocol;

	public STUNRequestedTransportAttribute(byte protocol)
	{
		_protocol = protocol;
	}

	public byte getProtocol()
	{
		return _protocol;
	}

	public int getTypeValue()
	{
		return RequestedTransportType;
	}

	byte[] getValueBytes()
	{
		return new byte[] { _protocol, 0, 0, 0 };
	}
}
