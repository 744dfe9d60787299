/*
 * Names the plain, non-XOR address attribute and decodes it with the shared address reader from
 * its base class.
 */
package fm.icelink;

class STUNAlternateServerAttribute extends STUNAddressAttribute
{
	public STUNAlternateServerAttribute(String ipAddress, int port)
	{
		super(ipAddress, port);
	}

	static STUNAlternateServerAttribute fromValue(byte[] value) throws Exception
	{
		// The value is not XOR-masked, so no transaction ID is passed.
		TransportAddress address = readValue(value, false, null);
		return new STUNAlternateServerAttribute(address.getIPAddress(), address.getPort());
	}

	public int getTypeValue()
	{
		return AlternateServerType;
	}
}
