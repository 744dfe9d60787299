package fm.icelink;

import java.net.InetAddress;

/**
 * Base of the address attributes: family, port and address (RFC 5389 section 15.1). The XOR
 * forms (section 15.2) XOR the port with the top of the magic cookie and the address with the
 * magic cookie followed, for IPv6, by the transaction ID.
 */
abstract class STUNAddressAttribute extends STUNAttribute
{
	private String _ipAddress;
	private int _port;

	protected STUNAddressAttribute(String ipAddress, int port)
	{
		_ipAddress = ipAddress;
		_port = port;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public int getPort()
	{
		return _port;
	}

	public void setIPAddress(String value)
	{
		_ipAddress = value;
	}

	public void setPort(int value)
	{
		_port = value;
	}

	public TransportAddress toTransportAddress()
	{
		return new TransportAddress(_ipAddress, _port);
	}

	/**
	 * For the XOR forms: the transaction ID used as the mask, else null.
	 */
	protected byte[] getXorTransactionId()
	{
		return null;
	}

	protected boolean getIsXor()
	{
		return false;
	}

	byte[] getValueBytes() throws Exception
	{
		return getValueBytes(getXorTransactionId());
	}

	/**
	 * Encodes the value, masking XOR forms with the transaction ID of the message it goes in.
	 */
	byte[] getValueBytes(byte[] messageTransactionId) throws Exception
	{
		InetAddress address = LocalNetwork.parseLiteral(_ipAddress);
		if (address == null)
		{
			throw new Exception("Address attributes need a literal IP address.");
		}
		byte[] ip = address.getAddress();
		byte[] value = new byte[4 + ip.length];
		value[1] = ip.length == 4 ? STUNAddressFamily.getIPv4() : STUNAddressFamily.getIPv6();
		int port = _port;
		if (getIsXor())
		{
			port ^= (STUN.MagicCookie >>> 16);
			ip = xor(ip, messageTransactionId);
		}
		STUN.writeShort(value, 2, port);
		System.arraycopy(ip, 0, value, 4, ip.length);
		return value;
	}

	static byte[] xor(byte[] ip, byte[] transactionId)
	{
		byte[] mask = new byte[16];
		STUN.writeInt(mask, 0, STUN.MagicCookie);
		if (transactionId != null)
		{
			System.arraycopy(transactionId, 0, mask, 4, Math.min(12, transactionId.length));
		}
		byte[] result = new byte[ip.length];
		for (int i = 0; i < ip.length; i++)
		{
			result[i] = (byte)(ip[i] ^ mask[i]);
		}
		return result;
	}

	/**
	 * Reads family, port and address; returns { ip, port } as a TransportAddress.
	 */
	static TransportAddress readValue(byte[] value, boolean isXor, byte[] transactionId) throws Exception
	{
		if (value.length < 8)
		{
			throw new Exception("Address attribute is too short.");
		}
		int family = value[1];
		int length = family == STUNAddressFamily.getIPv6() ? 16 : 4;
		if (value.length < 4 + length)
		{
			throw new Exception("Address attribute is too short.");
		}
		int port = STUN.readShort(value, 2);
		byte[] ip = new byte[length];
		System.arraycopy(value, 4, ip, 0, length);
		if (isXor)
		{
			port ^= (STUN.MagicCookie >>> 16);
			ip = xor(ip, transactionId);
		}
		String text = InetAddress.getByAddress(ip).getHostAddress();
		int zone = text.indexOf('%');
		if (zone >= 0)
		{
			text = text.substring(0, zone);
		}
		return new TransportAddress(text, port & 0xFFFF);
	}

	@Override
	public String toString()
	{
		return new TransportAddress(_ipAddress, _port).toString();
	}
}
