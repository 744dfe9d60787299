/*
 * An XOR-encoded peer address. The server reads it from Send indications and CreatePermission
 * requests, and writes it into Data indications.
 */
package fm.icelink;

class STUNXorPeerAddressAttribute extends STUNAddressAttribute
{
	private byte[] _transactionId;

	public STUNXorPeerAddressAttribute(String ipAddress, int port, byte[] transactionId)
	{
		super(ipAddress, port);
		_transactionId = transactionId;
	}

	protected byte[] getXorTransactionId()
	{
		return _transactionId;
	}

	protected boolean getIsXor()
	{
		return true;
	}

	/**
	 * Pass the enclosing message's transaction ID here, or readValue unmasks to a different
	 * address.
	 */
	static STUNXorPeerAddressAttribute fromValue(byte[] value, byte[] transactionId) throws Exception
	{
		TransportAddress address = readValue(value, true, transactionId);
		return new STUNXorPeerAddressAttribute(address.getIPAddress(), address.getPort(), transactionId);
	}

	public int getTypeValue()
	{
		return XorPeerAddressType;
	}
}
