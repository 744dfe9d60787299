package fm.icelink;

import fm.SingleAction;
import fm.TcpConnectArgs;
import fm.TcpConnectCompleteArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpSocket;

import java.util.HashMap;

/**
 * A TURN allocation with a TCP relayed address (RFC 6062): the client's Connect requests open TCP
 * connections from the relay to peers, and data from the client's data connection goes to them.
 */
class TURNTcpAllocation extends TURNAllocation
{
	private final HashMap<String, TcpSocket> _peerSockets = new HashMap<String, TcpSocket>();
	private boolean _peerSocketsClosed = false;

	TURNTcpAllocation(Server server, TransportAddress clientAddress, TransportAddress serverAddress, String username, byte[] key, int lifetime)
	{
		super(server, ProtocolType.Tcp, clientAddress, serverAddress, username, key, lifetime);
		setLocal(serverAddress.getIPAddress(), serverAddress.getPort());
	}

	/**
	 * Connects to the peer in the args; the args' callbacks run once the connection is made or
	 * has failed, and a connected socket is kept for the peer.
	 */
	public void connect(final TcpConnectArgs args)
	{
		final TURNTcpAllocation allocation = this;
		final String peer = new TransportAddress(args.getIPAddress(), args.getPort()).toString();
		TcpConnectArgs inner = new TcpConnectArgs(args.getIPAddress(), args.getPort(), args.getState(), args.getTimeout());
		inner.setOnSuccess(new SingleAction<TcpConnectSuccessArgs>()
		{
			public void invoke(TcpConnectSuccessArgs e)
			{
				synchronized (allocation._peerSockets)
				{
					if (allocation._peerSocketsClosed)
					{
						e.getSocket().close();
						return;
					}
					allocation._peerSockets.put(peer, e.getSocket());
				}
				if (args.getOnSuccess() != null)
				{
					args.getOnSuccess().invoke(e);
				}
			}
		});
		inner.setOnFailure(new SingleAction<TcpConnectFailureArgs>()
		{
			public void invoke(TcpConnectFailureArgs e)
			{
				if (args.getOnFailure() != null)
				{
					args.getOnFailure().invoke(e);
				}
			}
		});
		inner.setOnComplete(new SingleAction<TcpConnectCompleteArgs>()
		{
			public void invoke(TcpConnectCompleteArgs e)
			{
				if (args.getOnComplete() != null)
				{
					args.getOnComplete().invoke(e);
				}
			}
		});
		new TcpSocket(Global_isIPv6(args.getIPAddress())).connectAsync(inner);
	}

	private static boolean Global_isIPv6(String ipAddress)
	{
		return LocalNetwork.getAddressType(ipAddress) == AddressType.IPv6;
	}

	/**
	 * Sends bytes on the connection to a peer made by connect.
	 */
	public void sendToPeer(TransportAddress peerAddress, byte[] data) throws Exception
	{
		TcpSocket socket;
		synchronized (_peerSockets)
		{
			socket = _peerSockets.get(peerAddress.toString());
		}
		if (socket == null)
		{
			throw new Exception("No connection to the peer.");
		}
		socket.send(data);
	}

	@Override
	public void close()
	{
		super.close();
		synchronized (_peerSockets)
		{
			for (TcpSocket socket : _peerSockets.values())
			{
				socket.close();
			}
			_peerSockets.clear();
			_peerSocketsClosed = true;
		}
	}
}
