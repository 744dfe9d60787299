/*
 * Keeps one relayed UDP socket for a TURN client, with its credentials, expiry time and per-peer
 * permissions. The constructor sets the expiry through refresh. open must run before sendToPeer
 * can send, since it binds the relayed socket and starts a daemon thread running receiveLoop. Both
 * directions pass traffic only for peer IP addresses with an unexpired permission, and the loop
 * hands each accepted datagram to the server's relayToClient. close sets the shared closed flag
 * and closes the socket, which ends the receive thread.
 */
package fm.icelink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * A TURN allocation (RFC 5766 section 5): the relayed UDP socket a server keeps for one client,
 * with its credentials, lifetime and the peers it has permission to exchange data with.
 * Datagrams from permitted peers are handed to the server to go back to the client in Data
 * indications.
 */
class TURNAllocation
{
	/**
	 * Permissions last five minutes (RFC 5766 section 8).
	 */
	static final long PermissionLifetime = 300000L;

	private Server _server;
	private ProtocolType _protocol;
	private TransportAddress _clientAddress;
	private TransportAddress _serverAddress;
	private String _username;
	private byte[] _key;
	private long _expiresAt;
	private String _localIPAddress;
	private int _localPort;
	private DatagramSocket _relaySocket;
	/**
	 * Volatile because close sets it on one thread while the receive thread and senders read it.
	 */
	private volatile boolean _closed;
	/**
	 * Maps a peer IP address to its permission expiry in epoch milliseconds; it is keyed on the
	 * address alone, so one permission covers every port of that peer, and it is locked on itself
	 * because the receive thread reads it.
	 */
	private final HashMap<String, Long> _permissions = new HashMap<String, Long>();

	TURNAllocation(Server server, ProtocolType protocol, TransportAddress clientAddress, TransportAddress serverAddress, String username, byte[] key, int lifetime)
	{
		_server = server;
		_protocol = protocol;
		_clientAddress = clientAddress;
		_serverAddress = serverAddress;
		_username = username;
		_key = key;
		refresh(lifetime);
	}

	public TransportAddress getClientAddress() { return _clientAddress; }
	public TransportAddress getServerAddress() { return _serverAddress; }
	public ProtocolType getProtocol() { return _protocol; }
	public String getUsername() { return _username; }
	byte[] getKey() { return _key; }
	public String getLocalIPAddress() { return _localIPAddress; }
	public int getLocalPort() { return _localPort; }
	Server getServer() { return _server; }

	protected void setLocal(String ipAddress, int port)
	{
		_localIPAddress = ipAddress;
		_localPort = port;
	}

	public boolean getIsExpired()
	{
		return _closed || System.currentTimeMillis() > _expiresAt;
	}

	public void refresh(int lifetime)
	{
		// Lifetime is in seconds, and the long multiply keeps large values from overflowing int;
		// e.g. 600 gives an expiry 600000 ms from now.
		_expiresAt = System.currentTimeMillis() + lifetime * 1000L;
	}

	public void addPermission(String peerIPAddress)
	{
		synchronized (_permissions)
		{
			_permissions.put(peerIPAddress, System.currentTimeMillis() + PermissionLifetime);
		}
	}

	public boolean hasPermission(String peerIPAddress)
	{
		synchronized (_permissions)
		{
			Long expiresAt = _permissions.get(peerIPAddress);
			return expiresAt != null && expiresAt > System.currentTimeMillis();
		}
	}

	/**
	 * Binds the relayed socket on the server's address; with evenPort the port is even.
	 */
	void open(String ipAddress, boolean evenPort) throws Exception
	{
		// Binding to port 0 lets the system choose, so under evenPort an odd pick is closed and
		// retried, up to 100 binds before giving up.
		for (int attempt = 0; attempt < 100; attempt++)
		{
			DatagramSocket socket = new DatagramSocket(null);
			socket.bind(new InetSocketAddress(InetAddress.getByName(ipAddress), 0));
			if (evenPort && socket.getLocalPort() % 2 != 0)
			{
				socket.close();
				continue;
			}
			_relaySocket = socket;
			setLocal(ipAddress, socket.getLocalPort());
			final TURNAllocation allocation = this;
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					allocation.receiveLoop();
				}
			}, "fm.icelink.TURNAllocation");
			thread.setDaemon(true);
			thread.start();
			return;
		}
		throw new Exception("Could not bind a relayed port.");
	}

	/**
	 * Sends data from the relayed address to a peer, if the peer has permission.
	 */
	public boolean sendToPeer(byte[] data, TransportAddress peerAddress) throws Exception
	{
		if (_closed || _relaySocket == null || !hasPermission(peerAddress.getIPAddress()))
		{
			return false;
		}
		_relaySocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(peerAddress.getIPAddress()), peerAddress.getPort()));
		return true;
	}

	private void receiveLoop()
	{
		// One buffer is reused for every receive, so each datagram's bytes are copied out before
		// the next receive overwrites them.
		byte[] buffer = new byte[65536];
		while (!_closed)
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				_relaySocket.receive(packet);
			}
			catch (Exception ex)
			{
				// close() closes the socket, which makes a blocked receive throw; returning here
				// is how the thread ends.
				return;
			}
			String peerIPAddress = packet.getAddress().getHostAddress();
			// Datagrams from peers without a live permission, or that arrive after the allocation
			// expired, are dropped without reply.
			if (!hasPermission(peerIPAddress) || getIsExpired())
			{
				continue;
			}
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
			try
			{
				_server.relayToClient(this, data, new TransportAddress(peerIPAddress, packet.getPort()));
			}
			catch (Exception ex)
			{
				fm.Log.debug("Could not relay data to TURN client.", ex);
			}
		}
	}

	public void close()
	{
		_closed = true;
		if (_relaySocket != null)
		{
			_relaySocket.close();
		}
	}
}
