package fm.icelink;

import java.util.HashMap;

/**
 * A network adapter that exists only inside this process. Virtual UDP and TCP sockets bound to
 * a virtual adapter's address reach each other directly, without the operating system's network,
 * so conferences in one process can link over addresses of their own.
 */
public class VirtualAdapter
{
	private static final HashMap<String, VirtualUdpSocket> __udpSockets = new HashMap<String, VirtualUdpSocket>();
	private static final HashMap<String, VirtualTcpSocket> __tcpListeners = new HashMap<String, VirtualTcpSocket>();
	private static final Object __lock = new Object();
	private static int __nextEphemeralPort = 49152;

	private String _ipAddress;

	/**
	 * Creates a virtual adapter with an IP address of its own.
	 */
	public VirtualAdapter(String ipAddress)
	{
		_ipAddress = ipAddress;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	@Override
	public String toString()
	{
		return _ipAddress;
	}

	private static String key(String ipAddress, int port)
	{
		return ipAddress + "|" + port;
	}

	/**
	 * Picks a port free for both tables, for binds to port 0.
	 */
	static int nextFreePort(String ipAddress)
	{
		synchronized (__lock)
		{
			for (int i = 0; i < 16384; i++)
			{
				int port = __nextEphemeralPort;
				__nextEphemeralPort = __nextEphemeralPort >= 65535 ? 49152 : __nextEphemeralPort + 1;
				if (!__udpSockets.containsKey(key(ipAddress, port)) && !__tcpListeners.containsKey(key(ipAddress, port)))
				{
					return port;
				}
			}
		}
		return -1;
	}

	static boolean bindUdp(VirtualUdpSocket socket, String ipAddress, int port)
	{
		synchronized (__lock)
		{
			String k = key(ipAddress, port);
			if (__udpSockets.containsKey(k))
			{
				return false;
			}
			__udpSockets.put(k, socket);
			return true;
		}
	}

	static void unbindUdp(VirtualUdpSocket socket, String ipAddress, int port)
	{
		synchronized (__lock)
		{
			String k = key(ipAddress, port);
			if (__udpSockets.get(k) == socket)
			{
				__udpSockets.remove(k);
			}
		}
	}

	static VirtualUdpSocket findUdp(String ipAddress, int port)
	{
		synchronized (__lock)
		{
			return __udpSockets.get(key(ipAddress, port));
		}
	}

	static boolean bindTcp(VirtualTcpSocket listener, String ipAddress, int port)
	{
		synchronized (__lock)
		{
			String k = key(ipAddress, port);
			if (__tcpListeners.containsKey(k))
			{
				return false;
			}
			__tcpListeners.put(k, listener);
			return true;
		}
	}

	static void unbindTcp(VirtualTcpSocket listener, String ipAddress, int port)
	{
		synchronized (__lock)
		{
			String k = key(ipAddress, port);
			if (__tcpListeners.get(k) == listener)
			{
				__tcpListeners.remove(k);
			}
		}
	}

	static VirtualTcpSocket findTcp(String ipAddress, int port)
	{
		synchronized (__lock)
		{
			return __tcpListeners.get(key(ipAddress, port));
		}
	}
}
