/*
 * The XOR-encoded relayed address that the server returns in an Allocate response; the stored
 * transaction ID is the mask the base class applies.
 */
package fm.icelink;

class STUNXorRelayedAddressAttribute extends STUNAddressAttribute
{
	private byte[] _transactionId;

	public STUNXorRelayedAddressAttribute(String ipAddress, int port, byte[] transactionId)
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
	 * Reads the value with XOR on, then rebuilds the attribute with the same transaction ID so it
	 * masks the same way when written.
	 */
	static STUNXorRelayedAddressAttribute fromValue(byte[] value, byte[] transactionId) throws Exception
	{
		TransportAddress address = readValue(value, true, transactionId);
		return new STUNXorRelayedAddressAttribute(address.getIPAddress(), address.getPort(), transactionId);
	}

	public int getTypeValue()
	{
		return XorRelayedAddressType;
	}
}
