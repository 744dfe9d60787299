/*
 * Emulates a TCP stream between two VirtualTcpSocket objects through VirtualAdapter's shared
 * tables. listen enters the socket in the adapter's TCP table, and connect looks that listener up,
 * builds the accepting end and links both ends through their peer fields. send hands bytes
 * straight to the peer's deliver, which buffers them under the peer's lock and completes a waiting
 * receiveAsync if there is one. Callbacks for received data run on a new ManagedThread, while
 * close fails a waiting receive on its own thread and then closes the other end.
 */
package fm.icelink;

import fm.SingleAction;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSendSuccessArgs;

import java.io.ByteArrayOutputStream;

/**
 * A TCP connection between two virtual sockets in this process. A socket listens on an address
 * of its adapter; connecting to it makes a connected pair, and bytes sent on one end are
 * received, in order, on the other.
 */
class VirtualTcpSocket
{
	private VirtualAdapter _adapter;
	private String _localIPAddress;
	private int _localPort;
	private String _remoteIPAddress;
	private int _remotePort;
	private VirtualTcpSocket _peer;
	private SingleAction<VirtualTcpSocket> _onAccept;
	/**
	 * Volatile since send and connect read it without taking the lock.
	 */
	private volatile boolean _closed;
	/**
	 * Holds bytes delivered while no receive is waiting and hands them out whole, so sends of 3
	 * and then 5 bytes before a receive arrive as one 8-byte buffer.
	 */
	private final ByteArrayOutputStream _received = new ByteArrayOutputStream();
	/**
	 * At most one receive waits here; it is cleared when data or close completes it.
	 */
	private TcpReceiveArgs _pendingReceive;
	private final Object _lock = new Object();

	public VirtualTcpSocket(VirtualAdapter adapter)
	{
		_adapter = adapter;
	}

	public String getLocalIPAddress()
	{
		return _localIPAddress;
	}

	public int getLocalPort()
	{
		return _localPort;
	}

	public String getRemoteIPAddress()
	{
		return _remoteIPAddress;
	}

	public int getRemotePort()
	{
		return _remotePort;
	}

	public boolean getIsClosed()
	{
		return _closed;
	}

	/**
	 * Listens on an address of the adapter (port 0 picks one); each connection made to it is
	 * handed to onAccept as the accepting end.
	 */
	public void listen(String ipAddress, int port, SingleAction<VirtualTcpSocket> onAccept) throws Exception
	{
		if (ipAddress == null)
		{
			ipAddress = _adapter.getIPAddress();
		}
		// Port 0 takes the next port that VirtualAdapter finds free in both of its tables.
		if (port == 0)
		{
			port = VirtualAdapter.nextFreePort(ipAddress);
		}
		if (!VirtualAdapter.bindTcp(this, ipAddress, port))
		{
			throw new Exception(fm.StringExtensions.format("Virtual TCP port {0}:{1} is in use.", ipAddress, Integer.toString(port)));
		}
		_localIPAddress = ipAddress;
		_localPort = port;
		_onAccept = onAccept;
	}

	/**
	 * Connects to a listening virtual socket.
	 */
	public void connect(String ipAddress, int port) throws Exception
	{
		VirtualTcpSocket listener = VirtualAdapter.findTcp(ipAddress, port);
		if (listener == null || listener._closed)
		{
			throw new Exception(fm.StringExtensions.format("Connection to virtual TCP port {0}:{1} refused.", ipAddress, Integer.toString(port)));
		}
		_localIPAddress = _adapter.getIPAddress();
		// The connecting end gets a port from the same free-port search but no table entry,
		// because it is reached only through its peer link.
		_localPort = VirtualAdapter.nextFreePort(_localIPAddress);
		VirtualTcpSocket accepted = new VirtualTcpSocket(listener._adapter);
		accepted._localIPAddress = ipAddress;
		accepted._localPort = port;
		accepted._remoteIPAddress = _localIPAddress;
		accepted._remotePort = _localPort;
		accepted._peer = this;
		_remoteIPAddress = ipAddress;
		_remotePort = port;
		_peer = accepted;
		if (listener._onAccept != null)
		{
			// onAccept runs on the connecting thread before connect returns, with both ends
			// already linked, so it may send at once.
			listener._onAccept.invoke(accepted);
		}
	}

	/**
	 * Sends bytes to the other end.
	 */
	public void send(byte[] buffer) throws Exception
	{
		VirtualTcpSocket peer = _peer;
		if (_closed || peer == null)
		{
			throw new Exception("Socket closed.");
		}
		peer.deliver(buffer);
	}

	public void sendAsync(TcpSendArgs args)
	{
		Exception error = null;
		try
		{
			// Sending is synchronous, so the success or failure callback runs on the calling
			// thread before sendAsync returns; failure comes when this end is closed or was never
			// connected.
			send(args.getBuffer());
		}
		catch (Exception ex)
		{
			error = ex;
		}
		if (error == null)
		{
			if (args.getOnSuccess() != null)
			{
				TcpSendSuccessArgs e = new TcpSendSuccessArgs();
				e.setBuffer(args.getBuffer());
				e.setState(args.getState());
				args.getOnSuccess().invoke(e);
			}
		}
		else if (args.getOnFailure() != null)
		{
			TcpSendFailureArgs e = new TcpSendFailureArgs();
			e.setException(error);
			e.setState(args.getState());
			args.getOnFailure().invoke(e);
		}
	}

	private void deliver(byte[] buffer)
	{
		TcpReceiveArgs pending;
		byte[] data;
		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			_received.write(buffer, 0, buffer.length);
			pending = _pendingReceive;
			if (pending == null)
			{
				return;
			}
			_pendingReceive = null;
			data = _received.toByteArray();
			_received.reset();
		}
		// The callbacks are raised after the lock is released, so they never run while it is held.
		raiseLater(pending, data, null);
	}

	/**
	 * Starts a receive; the args' callbacks get all bytes that have arrived, once there are some.
	 */
	public void receiveAsync(TcpReceiveArgs args)
	{
		byte[] data = null;
		synchronized (_lock)
		{
			// Once the socket is closed, bytes still buffered are not handed out, and the receive
			// fails with a closed-socket error instead.
			if (!_closed)
			{
				if (_received.size() == 0)
				{
					_pendingReceive = args;
					return;
				}
				data = _received.toByteArray();
				_received.reset();
			}
		}
		raiseLater(args, data, data == null ? new Exception("Socket closed.") : null);
	}

	private void raiseLater(final TcpReceiveArgs args, final byte[] data, final Exception error)
	{
		final VirtualTcpSocket self = this;
		new fm.ManagedThread(new SingleAction<fm.ManagedThread>()
		{
			public void invoke(fm.ManagedThread thread)
			{
				self.raise(args, data, error);
			}
		}).start();
	}

	private void raise(TcpReceiveArgs args, byte[] data, Exception error)
	{
		try
		{
			if (data != null && args.getOnSuccess() != null)
			{
				TcpReceiveSuccessArgs e = new TcpReceiveSuccessArgs();
				e.setBuffer(data);
				e.setState(args.getState());
				args.getOnSuccess().invoke(e);
			}
			if (error != null && args.getOnFailure() != null)
			{
				TcpReceiveFailureArgs e = new TcpReceiveFailureArgs();
				e.setException(error);
				e.setState(args.getState());
				args.getOnFailure().invoke(e);
			}
		}
		finally
		{
			// Placed in finally so onComplete runs even if a success or failure callback throws.
			if (args.getOnComplete() != null)
			{
				TcpReceiveCompleteArgs e = new TcpReceiveCompleteArgs();
				e.setState(args.getState());
				args.getOnComplete().invoke(e);
			}
		}
	}

	public void close()
	{
		TcpReceiveArgs pending;
		VirtualTcpSocket peer;
		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			_closed = true;
			pending = _pendingReceive;
			_pendingReceive = null;
			peer = _peer;
		}
		if (_onAccept != null)
		{
			// A non-null onAccept marks a socket that listen entered in the adapter table;
			// unbindTcp removes the entry only if it still maps to this socket.
			VirtualAdapter.unbindTcp(this, _localIPAddress, _localPort);
		}
		if (pending != null)
		{
			raise(pending, null, new Exception("Socket closed."));
		}
		if (peer != null)
		{
			// Closing the peer calls back into this method, where the closed check returns at
			// once, so A.close closes B and B's call to A.close stops there.
			peer.close();
		}
	}
}
