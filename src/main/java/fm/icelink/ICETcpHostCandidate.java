/*
 * Represents a local TCP host candidate backed by either a TcpSocket or a VirtualTcpSocket, and
 * routes traffic between a TCP message broker and the callbacks held by its base class. The socket
 * constructor takes the local address and port from whichever socket is non-null. It then builds
 * the broker over both sockets and wires each broker event to a private process method. Those
 * methods pass events on to the base-class callbacks, naming either this candidate or its linked
 * relayed candidate as the receiver. Setting the local preference updates both the broker and the
 * priority.
 */
package fm.icelink;

class ICETcpHostCandidate extends ICETcpCandidate 
{
	private long _adapterSpeed;

	public long getAdapterSpeed()
	{
		return _adapterSpeed;
	}

	private int _localPreference;

	public int getLocalPreference()
	{
		return _localPreference;
	}

	private fm.icelink.StreamProtocol _protocol;

	fm.icelink.StreamProtocol getProtocol()
	{
		return _protocol;
	}

	/**
	 * Receiver reported for traffic that the broker flags as arriving on a relayed port. While it
	 * is null, such events are passed on with a null candidate.
	 */
	private fm.icelink.ICETcpRelayedCandidate _relayedCandidate;

	public fm.icelink.ICETcpRelayedCandidate getRelayedCandidate()
	{
		return _relayedCandidate;
	}

	private fm.TcpSocket _socket;

	public fm.TcpSocket getSocket()
	{
		return _socket;
	}

	private fm.icelink.VirtualTcpSocket _virtualSocket;

	public fm.icelink.VirtualTcpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}

	/**
	 * Builds a candidate from address and port only. No sockets, broker or handlers are set up
	 * here.
	 */
	public ICETcpHostCandidate(String ipAddress, int port, int componentID, String foundation, int priority)
	{
		super(ipAddress, port, componentID, foundation, priority);
		super.updateFromBaseCandidate(this);
	}

	public ICETcpHostCandidate(fm.TcpSocket socket, fm.icelink.VirtualTcpSocket virtualSocket, int componentID, String foundation, int priority, long adapterSpeed, fm.icelink.StreamProtocol protocol) throws Exception
	{
		// Uses the virtual socket's address and port when socket is null, and the real socket's
		// otherwise. If both are null, the virtual-socket call fails before the base constructor
		// runs.
		super((socket == null) ? virtualSocket.getLocalIPAddress() : socket.getLocalIPAddress(), (socket == null) ? virtualSocket.getLocalPort() : socket.getLocalPort(), componentID, foundation, priority);
		setProtocol(protocol);
		setSocket(socket);
		setVirtualSocket(virtualSocket);
		setAdapterSpeed(adapterSpeed);
		super.updateFromBaseCandidate(this);
		super.setMessageBroker(new fm.icelink.ICETcpMessageBroker(socket, virtualSocket, protocol));
		// Final local so the anonymous handlers below can call the private process methods on this
		// instance.
		final fm.icelink.ICETcpHostCandidate hostCandidate = this;
		super.getMessageBroker().setOnSendRequest(new fm.SingleAction<fm.icelink.ICESendRequestArgs>()
		{
			public void invoke(fm.icelink.ICESendRequestArgs e)
			{
				try
				{
					hostCandidate.processSendRequest(e);
				}
				catch (Exception ex)
				{

				}
			}
		});
		super.getMessageBroker().setOnSendResponse(new fm.SingleAction<fm.icelink.ICESendResponseArgs>()
		{
			public void invoke(fm.icelink.ICESendResponseArgs e)
			{
				try
				{
					hostCandidate.processSendResponse(e);
				}
				catch (Exception ex)
				{

				}
			}
		});
		// Exceptions while processing a STUN request are logged and not rethrown, so the broker's
		// event call does not see them.
		super.getMessageBroker().setOnSTUNRequest(new fm.Action3<fm.icelink.STUNMessage,fm.icelink.TransportAddress,Boolean>()
		{
			public void invoke(fm.icelink.STUNMessage message, fm.icelink.TransportAddress senderHostCandidate, Boolean senderRelayedPort)
			{
				try
				{
					hostCandidate.processSTUNRequest(message, senderHostCandidate, senderRelayedPort);
				}
				catch (Exception ex)
				{
					fm.Log.error("Could not process STUN request.", ex);
				}
			}
		});
		super.getMessageBroker().setOnSTUNResponse(new fm.Action3<fm.icelink.STUNMessage,fm.icelink.TransportAddress,Boolean>()
		{
			public void invoke(fm.icelink.STUNMessage message, fm.icelink.TransportAddress senderHostCandidate, Boolean senderRelayedPort)
			{
				try
				{
					hostCandidate.processSTUNResponse(message, senderHostCandidate, senderRelayedPort);
				}
				catch (Exception ex)
				{

				}
			}
		});
		super.getMessageBroker().setOnData(new fm.Action3<byte[],fm.icelink.TransportAddress,Boolean>()
		{
			public void invoke(byte[] data, fm.icelink.TransportAddress senderHostCandidate, Boolean senderRelayedPort)
			{
				try
				{
					hostCandidate.processData(data, senderHostCandidate, senderRelayedPort);
				}
				catch (Exception ex)
				{

				}
			}
		});
	}

	private void processData(byte[] data, fm.icelink.TransportAddress senderHostCandidate, boolean senderRelayedPort)
	{
		// The flag picks the receiver. True means the data came in on the relayed port, so the
		// relayed candidate is named. False names this host candidate.
		fm.icelink.ICETcpCandidate sender = (senderRelayedPort) ? getRelayedCandidate() : this;
		super.getOnData().invoke(data, sender, senderHostCandidate);
	}

	private void processSendRequest(fm.icelink.ICESendRequestArgs e)
	{
		super.getOnSendRequest().invoke(e);
	}

	private void processSendResponse(fm.icelink.ICESendResponseArgs e)
	{
		super.getOnSendResponse().invoke(e);
	}

	private void processSTUNRequest(fm.icelink.STUNMessage message, fm.icelink.TransportAddress senderHostCandidate, boolean senderRelayedPort)
	{
		fm.icelink.ICETcpCandidate sender = (senderRelayedPort) ? getRelayedCandidate() : this;
		// Unlike the response path, the request path also forwards the relayed-port flag to the
		// base callback.
		super.getOnSTUNRequest().invoke(message, sender, senderHostCandidate, senderRelayedPort);
	}

	private void processSTUNResponse(fm.icelink.STUNMessage message, fm.icelink.TransportAddress senderHostCandidate, boolean senderRelayedPort)
	{
		fm.icelink.ICETcpCandidate sender = (senderRelayedPort) ? getRelayedCandidate() : this;
		super.getOnSTUNResponse().invoke(message, sender, senderHostCandidate);
	}

	public void setAdapterSpeed(long value)
	{
		_adapterSpeed = value;
	}

	/**
	 * Stores the value, pushes it to the broker, and then recomputes the priority from the host
	 * type preference and this local preference. In this class only the socket constructor sets a
	 * broker.
	 */
	public void setLocalPreference(int value) throws Exception
	{
		_localPreference = value;
		super.getMessageBroker().setLocalPreference(value);
		super.setPriority(fm.icelink.Candidate.getHostTypePreference(), _localPreference);
	}

	private void setProtocol(fm.icelink.StreamProtocol value)
	{
		_protocol = value;
	}

	public void setRelayedCandidate(fm.icelink.ICETcpRelayedCandidate value)
	{
		_relayedCandidate = value;
	}

	private void setSocket(fm.TcpSocket value)
	{
		_socket = value;
	}

	private void setVirtualSocket(fm.icelink.VirtualTcpSocket value)
	{
		_virtualSocket = value;
	}

	/**
	 * A host candidate reports no server address, so this yields null in every case.
	 */
	public fm.icelink.TransportAddress getServerAddress()
	{
		return null;
	}

}
