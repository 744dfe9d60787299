/*
 * Builds a MAPPED-ADDRESS attribute from an address and port, or from received value bytes decoded
 * by the shared readValue of STUNAddressAttribute.
 */
package fm.icelink;

class STUNMappedAddressAttribute extends STUNAddressAttribute
{
	public STUNMappedAddressAttribute(String ipAddress, int port)
	{
		super(ipAddress, port);
	}

	static STUNMappedAddressAttribute fromValue(byte[] value) throws Exception
	{
		TransportAddress address = readValue(value, false, null);
		return new STUNMappedAddressAttribute(address.getIPAddress(), address.getPort());
	}

	public int getTypeValue()
	{
		return MappedAddressType;
	}
}
