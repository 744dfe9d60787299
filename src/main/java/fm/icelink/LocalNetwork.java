package fm.icelink;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Details of the local network interfaces.
 */
public class LocalNetwork
{
	private static final Pattern _ipv4Pattern = Pattern.compile("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");
	private static final Pattern _ipv6Pattern = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*(%[0-9A-Za-z_.-]+)?$");

	/**
	 * Gets whether a literal IP address is IPv4, IPv6 or neither (host names give Unknown).
	 */
	public static AddressType getAddressType(String ipAddress)
	{
		if (ipAddress == null)
		{
			return AddressType.Unknown;
		}
		if (_ipv4Pattern.matcher(ipAddress).matches())
		{
			return AddressType.IPv4;
		}
		if (_ipv6Pattern.matcher(ipAddress).matches() && parseLiteral(ipAddress) != null)
		{
			return AddressType.IPv6;
		}
		return AddressType.Unknown;
	}

	/**
	 * Parses a literal IP address without any name lookup; null if it is not one.
	 */
	static InetAddress parseLiteral(String ipAddress)
	{
		if (ipAddress == null)
		{
			return null;
		}
		String s = ipAddress;
		if (s.startsWith("[") && s.endsWith("]"))
		{
			s = s.substring(1, s.length() - 1);
		}
		if (!_ipv4Pattern.matcher(s).matches() && !_ipv6Pattern.matcher(s).matches())
		{
			return null;
		}
		try
		{
			return InetAddress.getByName(s);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Gets the addresses of the interfaces that are up, of the given family. Loopback
	 * addresses are given only when no other address of that family exists.
	 */
	public static ICELocalAddress[] getLocalAddresses(AddressType addressType)
	{
		ArrayList<ICELocalAddress> addresses = new ArrayList<ICELocalAddress>();
		ArrayList<ICELocalAddress> loopback = new ArrayList<ICELocalAddress>();
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp())
				{
					continue;
				}
				for (InterfaceAddress ia : ni.getInterfaceAddresses())
				{
					InetAddress address = ia.getAddress();
					if (addressType == AddressType.IPv4 && !(address instanceof Inet4Address))
					{
						continue;
					}
					if (addressType == AddressType.IPv6 && !(address instanceof Inet6Address))
					{
						continue;
					}
					if (address.isLinkLocalAddress() || address.isAnyLocalAddress() || address.isMulticastAddress())
					{
						continue;
					}
					String ip = address.getHostAddress();
					int zone = ip.indexOf('%');
					if (zone >= 0)
					{
						ip = ip.substring(0, zone);
					}
					ICELocalAddress localAddress = new ICELocalAddress(ip, prefixToMask(ia.getNetworkPrefixLength(), address instanceof Inet4Address), 1000000000L);
					if (address.isLoopbackAddress() || ni.isLoopback())
					{
						loopback.add(localAddress);
					}
					else
					{
						addresses.add(localAddress);
					}
				}
			}
		}
		catch (Exception ex)
		{
			fm.Log.warn("Could not read local network interfaces.", ex);
		}
		if (addresses.size() == 0)
		{
			addresses.addAll(loopback);
		}
		return addresses.toArray(new ICELocalAddress[0]);
	}

	/**
	 * Gets the local IP addresses.
	 * @param ipv6 Whether to include IPv6 addresses.
	 * @param ipv4 Whether to include IPv4 addresses.
	 */
	public static String[] getIPAddresses(boolean ipv6, boolean ipv4)
	{
		ArrayList<String> result = new ArrayList<String>();
		if (ipv6)
		{
			for (ICELocalAddress address : getLocalAddresses(AddressType.IPv6))
			{
				result.add(address.getIPAddress());
			}
		}
		if (ipv4)
		{
			for (ICELocalAddress address : getLocalAddresses(AddressType.IPv4))
			{
				result.add(address.getIPAddress());
			}
		}
		return result.toArray(new String[0]);
	}

	private static String prefixToMask(int prefix, boolean ipv4)
	{
		int bits = ipv4 ? 32 : 128;
		if (prefix < 0 || prefix > bits)
		{
			return null;
		}
		byte[] mask = new byte[bits / 8];
		for (int i = 0; i < prefix; i++)
		{
			mask[i / 8] |= (byte)(0x80 >> (i % 8));
		}
		try
		{
			String s = InetAddress.getByAddress(mask).getHostAddress();
			int zone = s.indexOf('%');
			return zone >= 0 ? s.substring(0, zone) : s;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
