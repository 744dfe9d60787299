/*
 * Wraps a local UDP socket, or a virtual socket when no real one is given, as an ICE host
 * candidate. It owns the ICEUdpMessageBroker that sends and receives on that socket. The socket
 * constructor builds the broker, wires each broker event to the matching handler on this
 * candidate, and starts it. Incoming STUN and data events are reported against the relayed
 * candidate when the broker flags them as relayed and one is attached; ICEUdpRelayedCandidate's
 * constructor makes that link through setRelayedCandidate. close stops the broker before closing
 * the sockets.
 */
package fm.icelink;

import fm.Action4;
import fm.SingleAction;
import fm.UdpSocket;

/**
 * A host candidate: an address and port of a local UDP socket (or virtual socket), with the
 * message broker that sends and receives on it. Remote host candidates have no socket.
 * Traffic that arrives through the TURN relay of this socket is raised as coming from the
 * relayed candidate.
 */
class ICEUdpHostCandidate extends ICEUdpCandidate
{
	private long _adapterSpeed;
	private String _mask;
	private int _localPreference;
	private StreamProtocol _protocol;
	private UdpSocket _socket;
	private VirtualUdpSocket _virtualSocket;
	private ICEUdpRelayedCandidate _relayedCandidate;

	/**
	 * Used for candidates without a socket: no broker is created, so getMessageBroker returns null
	 * and close only marks the candidate as closing.
	 */
	public ICEUdpHostCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
		// A host candidate is its own base, so it passes itself.
		super.updateFromBaseCandidate(this);
	}

	public ICEUdpHostCandidate(UdpSocket socket, VirtualUdpSocket virtualSocket, int componentId, String sdpMediaType, int mediaStreamIndex, long adapterSpeed, String mask, StreamProtocol protocol) throws Exception
	{
		// Precondition: socket and virtualSocket cannot both be null, because a null socket leads
		// to the virtual socket being dereferenced for the address and port.
		super((socket == null) ? virtualSocket.getLocalIPAddress() : socket.getLocalIPAddress(), (socket == null) ? virtualSocket.getLocalPort() : socket.getLocalPort(), componentId, sdpMediaType, mediaStreamIndex);
		_socket = socket;
		_virtualSocket = virtualSocket;
		_adapterSpeed = adapterSpeed;
		_mask = mask;
		_protocol = protocol;
		super.updateFromBaseCandidate(this);

		// The broker gets both sockets and the protocol; the same broker is later shared by the
		// relayed and server-reflexive candidates built on this host.
		ICEUdpMessageBroker broker = new ICEUdpMessageBroker(socket, virtualSocket, protocol);
		super.setMessageBroker(broker);

		// Each forwarder looks up the candidate's handler when an event arrives, so handlers set
		// after construction still receive events, and an event with no handler set is dropped.
		final ICEUdpHostCandidate hostCandidate = this;
		broker.setOnSendRequest(new SingleAction<ICESendRequestArgs>()
		{
			public void invoke(ICESendRequestArgs e)
			{
				if (hostCandidate.getOnSendRequest() != null)
				{
					hostCandidate.getOnSendRequest().invoke(e);
				}
			}
		});
		broker.setOnSendResponse(new SingleAction<ICESendResponseArgs>()
		{
			public void invoke(ICESendResponseArgs e)
			{
				if (hostCandidate.getOnSendResponse() != null)
				{
					hostCandidate.getOnSendResponse().invoke(e);
				}
			}
		});
		broker.setOnSTUNRequest(new Action4<STUNMessage, TransportAddress, Boolean, Integer>()
		{
			public void invoke(STUNMessage message, TransportAddress remoteAddress, Boolean relayed, Integer discardedPacketCount)
			{
				if (hostCandidate.getOnSTUNRequest() != null)
				{
					// The discarded-packet count from the broker is dropped; the handler gets the
					// receiving candidate from getReceiver, the sender and the relayed flag.
					hostCandidate.getOnSTUNRequest().invoke(message, hostCandidate.getReceiver(relayed), remoteAddress, relayed);
				}
			}
		});
		broker.setOnSTUNResponse(new Action4<STUNMessage, TransportAddress, Boolean, Integer>()
		{
			public void invoke(STUNMessage message, TransportAddress remoteAddress, Boolean relayed, Integer discardedPacketCount)
			{
				if (hostCandidate.getOnSTUNResponse() != null)
				{
					// Responses and data pass no relayed flag; the receiving candidate passed
					// along is the only sign that the traffic was relayed.
					hostCandidate.getOnSTUNResponse().invoke(message, hostCandidate.getReceiver(relayed), remoteAddress);
				}
			}
		});
		broker.setOnData(new Action4<byte[], TransportAddress, Boolean, Integer>()
		{
			public void invoke(byte[] data, TransportAddress remoteAddress, Boolean relayed, Integer discardedPacketCount)
			{
				if (hostCandidate.getOnData() != null)
				{
					hostCandidate.getOnData().invoke(data, hostCandidate.getReceiver(relayed), remoteAddress);
				}
			}
		});
		// Started last, once every forwarder is installed, so events raised after start find their
		// forwarders in place.
		broker.start();
	}

	/**
	 * The candidate traffic arrived on: the relayed candidate when it came through the TURN
	 * server, else this host candidate.
	 */
	private ICECandidate getReceiver(Boolean relayed)
	{
		// Example: relayed true with a relayed candidate attached returns that candidate, while
		// relayed null or false, or no relayed candidate yet, returns this host candidate.
		if (relayed != null && relayed && _relayedCandidate != null)
		{
			return _relayedCandidate;
		}
		return this;
	}

	public long getAdapterSpeed()
	{
		return _adapterSpeed;
	}

	public String getMask()
	{
		return _mask;
	}

	public int getLocalPreference()
	{
		return _localPreference;
	}

	/**
	 * Pushes the value to the broker when there is one, then recomputes this candidate's priority.
	 * Candidates built earlier from this host keep the priority they got from the old value.
	 */
	public void setLocalPreference(int value) throws Exception
	{
		_localPreference = value;
		if (getMessageBroker() != null)
		{
			getMessageBroker().setLocalPreference(value);
		}
		super.setPriority(Candidate.getHostTypePreference(), _localPreference);
	}

	StreamProtocol getProtocol()
	{
		return _protocol;
	}

	public UdpSocket getSocket()
	{
		return _socket;
	}

	public VirtualUdpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}

	public ICEUdpRelayedCandidate getRelayedCandidate()
	{
		return _relayedCandidate;
	}

	public void setRelayedCandidate(ICEUdpRelayedCandidate value)
	{
		_relayedCandidate = value;
	}

	/**
	 * Stops the message broker and closes the socket.
	 */
	public void close()
	{
		// Marks the candidate as closing first, then stops the broker before the sockets it reads
		// from are closed. Each step is skipped when its object is null.
		setClosing(true);
		if (getMessageBroker() != null)
		{
			getMessageBroker().stop();
		}
		if (_socket != null)
		{
			_socket.close();
		}
		if (_virtualSocket != null)
		{
			_virtualSocket.close();
		}
	}

	/**
	 * A host candidate has no server, so this always returns null.
	 */
	public TransportAddress getServerAddress()
	{
		return null;
	}
}
