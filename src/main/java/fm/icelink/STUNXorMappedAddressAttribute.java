/*
 * An address attribute sent XORed with a transaction ID, which it keeps so the base class can
 * apply the mask; the server uses it to report a client's address as seen from outside.
 */
package fm.icelink;

class STUNXorMappedAddressAttribute extends STUNAddressAttribute
{
	private byte[] _transactionId;

	public STUNXorMappedAddressAttribute(String ipAddress, int port, byte[] transactionId)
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
	 * Decoding needs the same transaction ID used for encoding, because readValue undoes the XOR
	 * with it.
	 */
	static STUNXorMappedAddressAttribute fromValue(byte[] value, byte[] transactionId) throws Exception
	{
		TransportAddress address = readValue(value, true, transactionId);
		return new STUNXorMappedAddressAttribute(address.getIPAddress(), address.getPort(), transactionId);
	}

	public int getTypeValue()
	{
		return XorMappedAddressType;
	}
}
