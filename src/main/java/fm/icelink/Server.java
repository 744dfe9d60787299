/*
 * Runs a STUN and TURN server. start binds a UDP socket and starts a daemon thread that parses
 * each datagram, dispatches it by message type and sends back any reply; with TCP enabled it also
 * accepts connections one at a time, wrapping each as a TURNTcpConnection. Allocations are kept in
 * a map keyed by protocol and client address and share _lock with the TCP connection list, while
 * users and nonces each have their own monitor. Each TURN request passes checkNonce, then
 * authenticate, whose long-term key signs the reply. Each operation raises a before event, which
 * may cancel it, and an after event.
 */
package fm.icelink;

import fm.Holder;
import fm.Log;
import fm.SingleAction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpSocket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A STUN (RFC 5389) and TURN (RFC 5766, and RFC 6062 over TCP) server on one local address.
 * Binding requests need no credentials; TURN requests use long-term credentials of the users
 * added with addUser, in the server's realm, with nonces the server hands out. Handlers set with
 * setOnEvent see each operation before and after it runs, and may cancel it.
 */
public class Server
{
	/**
	 * Lifetimes are in seconds: 600 applies when a request has no LIFETIME, or asks Allocate for
	 * zero, and 3600 caps any larger request.
	 */
	private static final int DefaultLifetime = 600;
	private static final int MaxLifetime = 3600;
	/**
	 * Nonce validity in milliseconds: ten minutes from when newNonce issues it.
	 */
	private static final long NonceLifetime = 600000L;

	private boolean _tcpEnabled;
	private String _publicIPAddress;
	/**
	 * Sent in 401 and 438 replies and required to match the request's REALM. It is also an input
	 * to the long-term key, so changing it makes keys computed with the old realm fail integrity.
	 */
	private String _realm = "icelink";
	/**
	 * Username to password, read by authenticate under this map's own monitor.
	 */
	private final HashMap<String, String> _users = new HashMap<String, String>();
	/**
	 * One handler for every before and after event. Each raise copies it to a local first, so a
	 * concurrent set cannot change it in the middle of a call.
	 */
	private SingleAction<ServerEventArgs> _onEvent;

	private String _ipAddress;
	private int _port;
	private DatagramSocket _udpSocket;
	private TcpSocket _tcpListener;
	/**
	 * Volatile, so the UDP thread and accept callbacks see the flag that stop clears.
	 */
	private volatile boolean _running;

	/**
	 * Nonce to expiry time in epoch milliseconds; expired entries are pruned only when a new nonce
	 * is issued.
	 */
	private final HashMap<String, Long> _nonces = new HashMap<String, Long>();
	/**
	 * Keyed by allocationKey, so one client address can hold one allocation per protocol at the
	 * same time.
	 */
	private final HashMap<String, TURNAllocation> _allocations = new HashMap<String, TURNAllocation>();
	/**
	 * Closed connections stay here until the next accepted connection prunes them.
	 */
	private final ArrayList<TURNTcpConnection> _tcpConnections = new ArrayList<TURNTcpConnection>();
	/**
	 * Guards _allocations and _tcpConnections only; _users and _nonces have their own locks.
	 */
	private final Object _lock = new Object();

	public Server()
	{
		this(false);
	}

	/**
	 * @param tcpEnabled Whether the server also accepts TCP connections.
	 */
	public Server(boolean tcpEnabled)
	{
		_tcpEnabled = tcpEnabled;
	}

	public boolean getTcpEnabled()
	{
		return _tcpEnabled;
	}

	/**
	 * Gets the public IP address advertised in relayed addresses (for a server behind NAT).
	 */
	public String getPublicIPAddress()
	{
		return _publicIPAddress;
	}

	/**
	 * Null leaves relayed addresses on the allocation's local IP.
	 */
	public void setPublicIPAddress(String value)
	{
		_publicIPAddress = value;
	}

	public String getRealm()
	{
		return _realm;
	}

	public void setRealm(String value)
	{
		_realm = value;
	}

	/**
	 * Adds a TURN user with a password (long-term credentials).
	 */
	public void addUser(String username, String password)
	{
		synchronized (_users)
		{
			_users.put(username, password);
		}
	}

	/**
	 * Sets the handler raised before and after each operation.
	 */
	public void setOnEvent(SingleAction<ServerEventArgs> value)
	{
		// Takes effect at the next raise; with no handler, nothing is ever cancelled.
		_onEvent = value;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public int getPort()
	{
		return _port;
	}

	/**
	 * Starts listening for UDP (and, when enabled, TCP) on the address and port.
	 */
	public void start(String ipAddress, int port) throws Exception
	{
		// Created unbound so that a failed bind can close the socket and rethrow before any field
		// is set.
		DatagramSocket socket = new DatagramSocket(null);
		try
		{
			socket.bind(new InetSocketAddress(InetAddress.getByName(ipAddress), port));
		}
		catch (Exception ex)
		{
			socket.close();
			throw ex;
		}
		_udpSocket = socket;
		_ipAddress = ipAddress;
		// Read back from the socket, so starting on port 0 records the port the system actually
		// chose.
		_port = socket.getLocalPort();
		// Must be true before the thread starts, or udpLoop would exit at once.
		_running = true;

		final Server server = this;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				server.udpLoop();
			}
		}, "fm.icelink.Server");
		// A daemon thread, so a server that is never stopped does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();

		if (_tcpEnabled)
		{
			// The TCP listener binds the same port number as UDP; with port 0 that is the port the
			// UDP bind picked.
			_tcpListener = new TcpSocket(LocalNetwork.getAddressType(ipAddress) == AddressType.IPv6);
			try
			{
				_tcpListener.bind(ipAddress, _port);
			}
			catch (Exception ex)
			{
				// Also tears down the UDP side, so a failed start leaves nothing listening.
				stop();
				throw ex;
			}
			accept();
		}
		Log.infoFormat("STUN/TURN server listening on {0}.", new String[] { new TransportAddress(ipAddress, _port).toString() });
	}

	/**
	 * Stops listening and releases every allocation.
	 */
	public void stop()
	{
		// Cleared first so accept stops queuing new accepts; closing the UDP socket then unblocks
		// receive, which makes udpLoop return.
		_running = false;
		if (_udpSocket != null)
		{
			_udpSocket.close();
		}
		if (_tcpListener != null)
		{
			_tcpListener.close();
		}
		// Closing under _lock keeps a concurrent lookup from returning an allocation while it is
		// being closed.
		synchronized (_lock)
		{
			for (TURNAllocation allocation : _allocations.values())
			{
				allocation.close();
			}
			_allocations.clear();
			for (TURNTcpConnection connection : _tcpConnections)
			{
				if (connection.getSocket() != null)
				{
					connection.getSocket().close();
				}
			}
			_tcpConnections.clear();
		}
	}

	/**
	 * Queues one asynchronous accept. Its success callback registers the connection and calls
	 * accept again, so accepts run one after another until _running goes false.
	 */
	private void accept()
	{
		if (!_running)
		{
			return;
		}
		final Server server = this;
		TcpAcceptArgs args = new TcpAcceptArgs(null);
		args.setOnSuccess(new SingleAction<TcpAcceptSuccessArgs>()
		{
			public void invoke(TcpAcceptSuccessArgs e)
			{
				try
				{
					TURNTcpConnection connection = new TURNTcpConnection(server, e.getAcceptSocket(), null);
					synchronized (server._lock)
					{
						// Drops closed connections each time one is accepted, which keeps the list
						// from growing without bound.
						Iterator<TURNTcpConnection> it = server._tcpConnections.iterator();
						while (it.hasNext())
						{
							if (it.next().getIsClosed())
							{
								it.remove();
							}
						}
						server._tcpConnections.add(connection);
					}
					connection.startListening();
				}
				catch (Exception ex)
				{
					Log.debug("Could not accept TCP connection.", ex);
				}
				// Queues the next accept even if wrapping this socket failed, so one bad
				// connection does not stop the server from accepting.
				server.accept();
			}
		});
		_tcpListener.acceptAsync(args);
	}

	/**
	 * Runs on the server thread until stop. A receive error, including the one a closed socket
	 * raises, ends the loop, while a failure to process one message is only logged.
	 */
	private void udpLoop()
	{
		// One 64 KiB buffer, enough for any UDP payload, is reused; each datagram is copied out at
		// its exact length.
		byte[] buffer = new byte[65536];
		while (_running)
		{
			// A new packet each time restores the receivable length to the whole buffer, since
			// receive shrinks a packet's length to the last datagram.
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				_udpSocket.receive(packet);
			}
			catch (Exception ex)
			{
				return;
			}
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
			TransportAddress client = new TransportAddress(packet.getAddress().getHostAddress(), packet.getPort());
			try
			{
				STUNMessage response = processUdp(data, client);
				if (response != null)
				{
					sendUdp(response.getBytes(), client);
				}
			}
			catch (Exception ex)
			{
				Log.debug("Could not process STUN message from " + client.toString() + ".", ex);
			}
		}
	}

	private void sendUdp(byte[] data, TransportAddress address) throws Exception
	{
		_udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.getIPAddress()), address.getPort()));
	}

	/**
	 * Returns the reply for one datagram, or null for none. Unparseable data, indications and
	 * unknown non-request messages give null. Each TURN request raises its before event, runs its
	 * handler and then raises its after event, and falls through to get MESSAGE-INTEGRITY and
	 * FINGERPRINT; Binding replies and cancellation errors return early.
	 */
	private STUNMessage processUdp(byte[] data, TransportAddress client) throws Exception
	{
		STUNMessage request;
		try
		{
			request = STUNMessage.parseBytes(data);
		}
		catch (Exception ex)
		{
			// Data that does not parse as STUN gets no reply at all.
			return null;
		}
		if (request == null)
		{
			return null;
		}
		// Built from the bound port, so it is the real port even when the server was started on
		// port 0.
		TransportAddress serverAddress = new TransportAddress(_ipAddress, _port);
		// One args object serves both events of an operation, so the after handler sees whatever
		// the before handler set on it.
		ServerEventArgs args = new ServerEventArgs(this, client);
		STUNMessage response = null;
		byte[] key = null;
		try
		{
			if (request instanceof STUNBindingRequest)
			{
				if (!raiseBeforeEvent(EventType.BeforeBinding, ProtocolType.Udp, args))
				{
					// A cancelled request gets the code the handler chose, 403 unless it set
					// another.
					return createErrorResponse(request, client, args.getCancelledError());
				}
				response = createBindingResponse(request, client);
				raiseAfterEvent(EventType.AfterBinding, ProtocolType.Udp, args);
				// Returns here and skips the signing below; createBindingResponse adds a
				// fingerprint only when the request had one.
				return response;
			}
			else if (request instanceof STUNAllocateRequest)
			{
				args.setAllocateInfo(new AllocateInfo(request));
				if (!raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Udp, args))
				{
					return createErrorResponse(request, client, args.getCancelledError());
				}
				// The holders act as out parameters; the key is filled only when authenticate
				// succeeds.
				Holder<byte[]> keyHolder = new Holder<byte[]>(null);
				Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
				response = processAllocateRequest((STUNAllocateRequest)request, ProtocolType.Udp, serverAddress, _udpSocket, null, client, keyHolder, allocationHolder);
				key = keyHolder.getValue();
				// Replaced after processing, so the after event sees both the request and the
				// response.
				args.setAllocateInfo(new AllocateInfo(request, response));
				raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Udp, args);
			}
			else if (request instanceof STUNRefreshRequest)
			{
				args.setRefreshInfo(new RefreshInfo(request));
				if (!raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Udp, args))
				{
					return createErrorResponse(request, client, args.getCancelledError());
				}
				Holder<byte[]> keyHolder = new Holder<byte[]>(null);
				response = processRefreshRequest((STUNRefreshRequest)request, client, keyHolder);
				key = keyHolder.getValue();
				args.setRefreshInfo(new RefreshInfo(request, response));
				raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Udp, args);
			}
			else if (request instanceof STUNCreatePermissionRequest)
			{
				args.setCreatePermissionInfo(new CreatePermissionInfo(request));
				if (!raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Udp, args))
				{
					return createErrorResponse(request, client, args.getCancelledError());
				}
				Holder<byte[]> keyHolder = new Holder<byte[]>(null);
				response = processCreatePermissionRequest((STUNCreatePermissionRequest)request, client, keyHolder);
				key = keyHolder.getValue();
				args.setCreatePermissionInfo(new CreatePermissionInfo(request, response));
				raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Udp, args);
			}
			else if (request instanceof STUNSendIndication)
			{
				// Send indications never get a reply, whether they are relayed, cancelled or
				// incomplete.
				processSendIndication(request, client, args);
				return null;
			}
			else if (STUNMessageType.Request.equals(request.getMessageType()))
			{
				// Unknown request methods get 400; any other message, such as a stray response, is
				// ignored.
				throw new STUNBadRequestException();
			}
			else
			{
				return null;
			}
			// Signed with the same long-term key that verified the request.
			if (key != null)
			{
				response.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
			}
			response.setFingerprint(new STUNFingerprintAttribute());
			return response;
		}
		catch (Exception ex)
		{
			// Failures while handling an indication are swallowed, since indications get no reply;
			// requests get an error carrying the exception's code.
			if (STUNMessageType.Indication.equals(request.getMessageType()))
			{
				return null;
			}
			return createExceptionResponse(request, client, ex);
		}
	}

	/**
	 * Carries the client's address in both XORed and plain form. The XOR form is masked with the
	 * request's transaction ID, which the response reuses.
	 */
	private STUNMessage createBindingResponse(STUNMessage request, TransportAddress client)
	{
		STUNBindingResponse response = new STUNBindingResponse(request.getTransactionId(), true);
		response.setXorMappedAddress(new STUNXorMappedAddressAttribute(client.getIPAddress(), client.getPort(), request.getTransactionId()));
		response.setMappedAddress(new STUNMappedAddressAttribute(client.getIPAddress(), client.getPort()));
		if (request.getFingerprint() != null)
		{
			response.setFingerprint(new STUNFingerprintAttribute());
		}
		return response;
	}

	/**
	 * Relays a Send indication's data to its peer through the client's allocation. A missing
	 * allocation, peer or data drops the indication silently, as does a cancelled before event.
	 */
	private void processSendIndication(STUNMessage indication, TransportAddress client, ServerEventArgs args) throws Exception
	{
		// Looks up only the UDP-protocol key, because this path handles datagrams from the UDP
		// socket.
		TURNAllocation allocation = findAllocation(ProtocolType.Udp, client);
		STUNXorPeerAddressAttribute peer = indication.getXorPeerAddress();
		STUNDataAttribute data = indication.getData();
		if (allocation == null || peer == null || data == null)
		{
			return;
		}
		args.setSendInfo(new SendInfo(indication, allocation));
		if (!raiseBeforeEvent(EventType.BeforeSend, ProtocolType.Udp, args))
		{
			return;
		}
		allocation.sendToPeer(data.getData(), peer.toTransportAddress());
		raiseAfterEvent(EventType.AfterSend, ProtocolType.Udp, args);
	}

	/**
	 * Sends data a relayed socket received from a peer back to the client in a Data indication.
	 */
	void relayToClient(TURNAllocation allocation, byte[] data, TransportAddress peerAddress) throws Exception
	{
		// The new indication has its own transaction ID, and the peer address must be masked with
		// that ID, so the attribute is built from this indication.
		STUNDataIndication indication = new STUNDataIndication();
		indication.setXorPeerAddress(new STUNXorPeerAddressAttribute(peerAddress.getIPAddress(), peerAddress.getPort(), indication.getTransactionId()));
		indication.setData(new STUNDataAttribute(data));
		ServerEventArgs args = new ServerEventArgs(this, allocation.getClientAddress());
		args.setReceiveInfo(new ReceiveInfo(indication, allocation));
		if (!raiseBeforeEvent(EventType.BeforeReceive, allocation.getProtocol(), args))
		{
			return;
		}
		byte[] bytes = indication.getBytes();
		// UDP clients get a datagram from the server socket. TCP clients get the bytes on their
		// connection, found by client address, and the data is dropped if that connection is gone.
		if (ProtocolType.Udp.equals(allocation.getProtocol()))
		{
			sendUdp(bytes, allocation.getClientAddress());
		}
		else
		{
			TURNTcpConnection control = findTcpConnection(allocation.getClientAddress());
			if (control == null)
			{
				return;
			}
			// Sends on the connection's real socket when it has one, and otherwise on its virtual
			// socket.
			if (control.getSocket() != null)
			{
				control.getSocket().send(bytes);
			}
			else
			{
				control.getVirtualSocket().send(bytes);
			}
		}
		raiseAfterEvent(EventType.AfterReceive, allocation.getProtocol(), args);
	}

	/**
	 * Stamps the event type and protocol on args, calls the handler, and returns false if Cancel
	 * is set. Handler exceptions are logged, not thrown, so a faulty handler cannot abort the
	 * request; a Cancel set before the throw still counts.
	 */
	boolean raiseBeforeEvent(EventType eventType, ProtocolType protocol, ServerEventArgs args)
	{
		args.setEventType(eventType);
		args.setProtocol(protocol);
		SingleAction<ServerEventArgs> handler = _onEvent;
		if (handler != null)
		{
			try
			{
				handler.invoke(args);
			}
			catch (Exception ex)
			{
				Log.error("Unhandled exception in server event handler.", ex);
			}
		}
		return !args.getCancel();
	}

	/**
	 * Works like raiseBeforeEvent, but Cancel is ignored because the operation has already run.
	 */
	void raiseAfterEvent(EventType eventType, ProtocolType protocol, ServerEventArgs args)
	{
		args.setEventType(eventType);
		args.setProtocol(protocol);
		SingleAction<ServerEventArgs> handler = _onEvent;
		if (handler != null)
		{
			try
			{
				handler.invoke(args);
			}
			catch (Exception ex)
			{
				Log.error("Unhandled exception in server event handler.", ex);
			}
		}
	}

	/**
	 * The protocol is part of the key, so one client address can key two allocations, one for each
	 * protocol.
	 */
	private static String allocationKey(ProtocolType protocol, TransportAddress client)
	{
		return protocol.toString() + "|" + client.toString();
	}

	/**
	 * Expired allocations are closed and removed lazily, the next time their client address is
	 * looked up.
	 */
	private TURNAllocation findAllocation(ProtocolType protocol, TransportAddress client)
	{
		synchronized (_lock)
		{
			String k = allocationKey(protocol, client);
			TURNAllocation allocation = _allocations.get(k);
			if (allocation != null && allocation.getIsExpired())
			{
				allocation.close();
				_allocations.remove(k);
				return null;
			}
			return allocation;
		}
	}

	/**
	 * UDP takes priority when a client has both; authenticate, Refresh and CreatePermission use
	 * this form.
	 */
	private TURNAllocation findAllocation(TransportAddress client)
	{
		TURNAllocation allocation = findAllocation(ProtocolType.Udp, client);
		return allocation != null ? allocation : findAllocation(ProtocolType.Tcp, client);
	}

	/**
	 * Returns the first open connection from that address; closed entries that are not yet pruned
	 * are skipped.
	 */
	private TURNTcpConnection findTcpConnection(TransportAddress client)
	{
		synchronized (_lock)
		{
			for (TURNTcpConnection connection : _tcpConnections)
			{
				if (connection.getClientAddress().equals(client) && !connection.getIsClosed())
				{
					return connection;
				}
			}
		}
		return null;
	}

	/**
	 * Matches only Control connections with that ID; on a miss the holder is set to null, so the
	 * caller never reads an old value.
	 */
	boolean tryGetTcpConnection(long connectionId, Holder<TURNTcpConnection> connection)
	{
		synchronized (_lock)
		{
			for (TURNTcpConnection c : _tcpConnections)
			{
				if (c.getConnectionId() == connectionId && TURNTcpConnectionType.Control.equals(c.getType()))
				{
					connection.setValue(c);
					return true;
				}
			}
		}
		connection.setValue(null);
		return false;
	}

	/**
	 * Issues a random 16-byte nonce as hex, valid for NonceLifetime. Each call also sweeps expired
	 * nonces, so the map holds only recent ones.
	 */
	private String newNonce()
	{
		String nonce = fm.BitAssistant.getHexString(Crypto.secureRandom(16));
		synchronized (_nonces)
		{
			long now = System.currentTimeMillis();
			Iterator<Map.Entry<String, Long>> it = _nonces.entrySet().iterator();
			while (it.hasNext())
			{
				if (it.next().getValue() < now)
				{
					it.remove();
				}
			}
			_nonces.put(nonce, now + NonceLifetime);
		}
		return nonce;
	}

	/**
	 * Requires USERNAME, REALM, NONCE and MESSAGE-INTEGRITY (401 without them) and a nonce this
	 * server gave out that has not expired (438 otherwise).
	 */
	void checkNonce(STUNMessage request, TransportAddress client, RelayOperation operation) throws STUNUnauthorizedException, STUNStaleNonceException
	{
		// Missing any of the four attributes yields 401, and that reply carries the realm and a
		// fresh nonce for the retry.
		if (request.getMessageIntegrity() == null || request.getUsername() == null || request.getRealm() == null || request.getNonce() == null)
		{
			throw new STUNUnauthorizedException();
		}
		synchronized (_nonces)
		{
			// A nonce is not tied to a client or user: any unexpired nonce this server issued
			// passes, as often as it is used.
			Long expiresAt = _nonces.get(request.getNonce().getValue());
			// Unknown and expired nonces are treated alike: both give 438, with a new nonce in the
			// reply.
			if (expiresAt == null || expiresAt < System.currentTimeMillis())
			{
				throw new STUNStaleNonceException();
			}
		}
	}

	/**
	 * Checks MESSAGE-INTEGRITY with the user's long-term key and gives the key back for the
	 * response. For operations on an allocation the user must be the one that made it (441).
	 */
	void authenticate(STUNMessage request, TransportAddress client, RelayOperation operation, Holder<byte[]> key) throws Exception
	{
		// Runs after checkNonce, which has already ensured that username, realm and integrity are
		// present.
		String username = request.getUsername().getValue();
		String password;
		synchronized (_users)
		{
			password = _users.get(username);
		}
		// An unknown user and a wrong realm both give 401.
		if (password == null || !fm.Global.equals(request.getRealm().getValue(), _realm))
		{
			throw new STUNUnauthorizedException();
		}
		// The key is derived per request from username, realm and password, so a wrong password
		// shows up as an integrity mismatch, also 401.
		byte[] longTermKey = STUN.createLongTermKey(username, _realm, password);
		if (!request.getMessageIntegrity().isValid(longTermKey))
		{
			throw new STUNUnauthorizedException();
		}
		// Allocate skips the owner check because no allocation exists yet; other operations
		// compare against whichever allocation findAllocation(client) returns.
		if (!RelayOperation.Allocate.equals(operation))
		{
			TURNAllocation allocation = findAllocation(client);
			if (allocation != null && !fm.Global.equals(allocation.getUsername(), username))
			{
				throw new STUNWrongCredentialsException();
			}
		}
		// Set only after every check passes, so a failed authentication never leaves a key for
		// signing.
		key.setValue(longTermKey);
	}

	/**
	 * For example, 7200 becomes 3600, -5 becomes 0, and a missing LIFETIME becomes 600. Zero is
	 * kept so that Refresh can treat it as a delete.
	 */
	private static int clampLifetime(STUNLifetimeAttribute lifetime)
	{
		if (lifetime == null)
		{
			return DefaultLifetime;
		}
		return Math.max(0, Math.min(MaxLifetime, lifetime.getLifetime()));
	}

	/**
	 * Makes an allocation (RFC 5766 section 6.2; RFC 6062 section 5.1 for TCP relays).
	 */
	STUNMessage processAllocateRequest(STUNAllocateRequest request, ProtocolType protocol, TransportAddress serverAddress, DatagramSocket udpSocket, TURNTcpConnection controlConnection, TransportAddress client, Holder<byte[]> key, Holder<TURNAllocation> allocationHolder) throws Exception
	{
		// Nonce first, then credentials, so a client without a valid nonce gets one before its
		// credentials are checked.
		checkNonce(request, client, RelayOperation.Allocate);
		authenticate(request, client, RelayOperation.Allocate, key);

		// A second Allocate from the same address over the same protocol fails with an
		// allocation-mismatch error while the first one is live.
		if (findAllocation(protocol, client) != null)
		{
			throw new STUNAllocationMismatchException();
		}
		STUNRequestedTransportAttribute transport = request.getRequestedTransport();
		if (transport == null)
		{
			throw new STUNBadRequestException();
		}
		// Zero means delete only for Refresh; here it is raised to the default, so LIFETIME 0
		// grants 600.
		int lifetime = clampLifetime(request.getLifetime());
		if (lifetime == 0)
		{
			lifetime = DefaultLifetime;
		}
		String username = request.getUsername().getValue();
		String bindAddress = serverAddress.getIPAddress();

		TURNAllocation allocation;
		// UDP relays are allowed for either client protocol, TCP relays only when the request
		// arrived over TCP, and anything else gets 442.
		if (transport.getProtocol() == STUNRequestedTransportAttribute.getUdpProtocol())
		{
			allocation = new TURNAllocation(this, protocol, client, serverAddress, username, key.getValue(), lifetime);
			// Only the presence of EVEN-PORT is passed on; its value is not read here.
			allocation.open(bindAddress, request.getEvenPort() != null);
		}
		else if (transport.getProtocol() == STUNRequestedTransportAttribute.getTcpProtocol() && ProtocolType.Tcp.equals(protocol))
		{
			allocation = new TURNTcpAllocation(this, client, serverAddress, username, key.getValue(), lifetime);
		}
		else
		{
			throw new STUNUnsupportedTransportProtocolException();
		}
		// Registered only after the relay opened, so a failed open leaves no entry behind.
		synchronized (_lock)
		{
			_allocations.put(allocationKey(protocol, client), allocation);
		}
		allocationHolder.setValue(allocation);

		// A server behind NAT advertises its public address in place of the local one; the port is
		// always the local relay port.
		String relayedIPAddress = _publicIPAddress != null ? _publicIPAddress : allocation.getLocalIPAddress();
		STUNMessage response = STUNMessage.createResponse(request, true);
		response.setXorRelayedAddress(new STUNXorRelayedAddressAttribute(relayedIPAddress, allocation.getLocalPort(), request.getTransactionId()));
		response.setXorMappedAddress(new STUNXorMappedAddressAttribute(client.getIPAddress(), client.getPort(), request.getTransactionId()));
		// Echoes the granted, clamped lifetime, not the one requested.
		response.setLifetime(new STUNLifetimeAttribute(lifetime));
		return response;
	}

	/**
	 * Refreshes or, with a zero lifetime, deletes the client's allocation (RFC 5766 section 7.2).
	 */
	STUNMessage processRefreshRequest(STUNRefreshRequest request, TransportAddress client, Holder<byte[]> key) throws Exception
	{
		checkNonce(request, client, RelayOperation.Refresh);
		authenticate(request, client, RelayOperation.Refresh, key);
		// Finds the allocation by address over either protocol.
		TURNAllocation allocation = findAllocation(client);
		if (allocation == null)
		{
			throw new STUNAllocationMismatchException();
		}
		int lifetime = clampLifetime(request.getLifetime());
		// Lifetime 0 removes and closes the allocation at once, and the success response still
		// reports 0.
		if (lifetime == 0)
		{
			synchronized (_lock)
			{
				// Removed under the key for the allocation's own protocol, whichever one
				// findAllocation(client) matched.
				_allocations.remove(allocationKey(allocation.getProtocol(), client));
			}
			allocation.close();
		}
		else
		{
			// Any positive request is clamped first, so asking for 5000 renews with 3600.
			allocation.refresh(lifetime);
		}
		STUNMessage response = STUNMessage.createResponse(request, true);
		response.setLifetime(new STUNLifetimeAttribute(lifetime));
		return response;
	}

	/**
	 * Installs a permission for the peer's IP address (RFC 5766 section 9.2).
	 */
	STUNMessage processCreatePermissionRequest(STUNCreatePermissionRequest request, TransportAddress client, Holder<byte[]> key) throws Exception
	{
		checkNonce(request, client, RelayOperation.CreatePermission);
		authenticate(request, client, RelayOperation.CreatePermission, key);
		TURNAllocation allocation = findAllocation(client);
		if (allocation == null)
		{
			throw new STUNAllocationMismatchException();
		}
		// A request without XOR-PEER-ADDRESS gets 400.
		STUNXorPeerAddressAttribute peer = request.getXorPeerAddress();
		if (peer == null)
		{
			throw new STUNBadRequestException();
		}
		// Installs only the peer's IP address; its port is not used.
		allocation.addPermission(peer.getIPAddress());
		return STUNMessage.createResponse(request, true);
	}

	/**
	 * An error response with the given code; 401 and 438 also carry the realm and a fresh nonce.
	 */
	STUNMessage createErrorResponse(STUNMessage request, TransportAddress client, int code)
	{
		STUNMessage response = STUNMessage.createResponse(request, false);
		response.setErrorCode(new STUNErrorCodeAttribute(code, STUNException.getReason(code)));
		// Realm and nonce let the client compute its key and retry; each such reply issues and
		// stores a new nonce.
		if (code == 401 || code == 438)
		{
			response.setRealm(new STUNRealmAttribute(_realm));
			response.setNonce(new STUNNonceAttribute(newNonce()));
		}
		response.setFingerprint(new STUNFingerprintAttribute());
		return response;
	}

	/**
	 * The error response for an exception from processing: its STUN code, or 500.
	 */
	STUNMessage createExceptionResponse(STUNMessage request, TransportAddress client, Exception ex)
	{
		// STUNUnknownErrorCodeException keeps its own code and other STUN exceptions map from
		// their class; anything else is logged and answered with 500.
		int code;
		if (ex instanceof STUNUnknownErrorCodeException)
		{
			code = ((STUNUnknownErrorCodeException)ex).getErrorCode();
		}
		else if (ex instanceof STUNException)
		{
			code = STUNException.getCode(ex.getClass());
		}
		else
		{
			Log.debug("Could not process STUN request.", ex);
			code = 500;
		}
		return createErrorResponse(request, client, code);
	}
}
