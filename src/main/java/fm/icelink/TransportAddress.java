package fm.icelink;

/**
 * An IP address and port pair.
 */
public class TransportAddress
{
	private String _ipAddress;
	private int _port;

	public TransportAddress(String ipAddress, int port)
	{
		_ipAddress = ipAddress;
		_port = port;
	}

	/**
	 * Gets the IP address.
	 */
	public String getIPAddress()
	{
		return _ipAddress;
	}

	/**
	 * Gets the port.
	 */
	public int getPort()
	{
		return _port;
	}

	/**
	 * Gets whether an IP address is literal IPv4 or IPv6 text (no host name lookup).
	 */
	public static boolean isIPAddress(String ipAddress)
	{
		return LocalNetwork.getAddressType(ipAddress) != AddressType.Unknown;
	}

	/**
	 * Gets whether an IP address is the wildcard address (0.0.0.0 or ::).
	 */
	public static boolean isAny(String ipAddress)
	{
		java.net.InetAddress address = LocalNetwork.parseLiteral(ipAddress);
		return address != null && address.isAnyLocalAddress();
	}

	/**
	 * Gets whether an IP address belongs to a private range (RFC 1918, loopback, link-local,
	 * unique-local IPv6, RFC 6598 shared space).
	 */
	public static boolean isPrivate(String ipAddress)
	{
		java.net.InetAddress address = LocalNetwork.parseLiteral(ipAddress);
		if (address == null)
		{
			return false;
		}
		if (address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress())
		{
			return true;
		}
		byte[] b = address.getAddress();
		if (b.length == 4)
		{
			// 100.64.0.0/10 carrier-grade NAT
			return (b[0] & 0xFF) == 100 && (b[1] & 0xC0) == 64;
		}
		// fc00::/7 unique local
		return (b[0] & 0xFE) == 0xFC;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TransportAddress))
		{
			return false;
		}
		TransportAddress that = (TransportAddress)obj;
		return that.getPort() == getPort() && fm.Global.equals(that.getIPAddress(), getIPAddress());
	}

	@Override
	public int hashCode()
	{
		return (_ipAddress == null ? 0 : _ipAddress.hashCode()) * 31 + _port;
	}

	@Override
	public String toString()
	{
		if (LocalNetwork.getAddressType(_ipAddress) == AddressType.IPv6)
		{
			return "[" + _ipAddress + "]:" + _port;
		}
		return _ipAddress + ":" + _port;
	}
}
