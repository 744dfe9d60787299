/*
 * Emulates a UDP socket over the in-process VirtualAdapter registry. bind registers the socket
 * under an address and port, send looks the target up by address and port and hands it a copy, and
 * deliver either completes the waiting receive or queues the packet. receiveAsync takes a queued
 * packet first, otherwise parks its args in a single pending slot until deliver or close fills it.
 * Receive callbacks run on a new ManagedThread, except the failure raised by close, which runs on
 * the closing thread. _lock guards the queue, the pending slot and the discard count.
 */
package fm.icelink;

import fm.SingleAction;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;

import java.util.LinkedList;

/**
 * A UDP socket on a virtual adapter. Datagrams sent to the address and port of another virtual
 * socket are queued for it; datagrams to addresses nobody bound are dropped, as on a network.
 * Receives complete through the callbacks of the receive args.
 */
class VirtualUdpSocket
{
	/**
	 * Queue cap: when full, the oldest packet is dropped and counted, and the count is reported
	 * with the next successful receive, then reset.
	 */
	private static final int _maxQueuedPackets = 1000;

	private VirtualAdapter _adapter;
	private String _localIPAddress;
	private int _localPort;
	private volatile boolean _closed;
	private boolean _bound;
	/**
	 * Each entry is {byte[] payload, String remote address, Integer remote port}; raise casts the
	 * entries in that order.
	 */
	private final LinkedList<Object[]> _queue = new LinkedList<Object[]>();
	private UdpReceiveArgs _pendingReceive;
	private int _discardedPacketCount;
	private final Object _lock = new Object();

	public VirtualUdpSocket(VirtualAdapter adapter)
	{
		_adapter = adapter;
	}

	public VirtualAdapter getAdapter()
	{
		return _adapter;
	}

	public String getLocalIPAddress()
	{
		return _localIPAddress;
	}

	public int getLocalPort()
	{
		return _localPort;
	}

	public boolean getIsClosed()
	{
		return _closed;
	}

	/**
	 * Binds to an address of the adapter; port 0 picks a free port.
	 */
	public void bind(String ipAddress, int port) throws Exception
	{
		if (ipAddress == null)
		{
			ipAddress = _adapter.getIPAddress();
		}
		// Port 0 asks the adapter for a free port on the chosen address, which is the adapter's
		// own address when none was given.
		if (port == 0)
		{
			port = VirtualAdapter.nextFreePort(ipAddress);
		}
		// Fields are set only after registration succeeds, so a failed bind leaves the socket
		// unbound and send keeps returning -1.
		if (!VirtualAdapter.bindUdp(this, ipAddress, port))
		{
			throw new Exception(fm.StringExtensions.format("Virtual UDP port {0}:{1} is in use.", ipAddress, Integer.toString(port)));
		}
		_localIPAddress = ipAddress;
		_localPort = port;
		_bound = true;
	}

	/**
	 * Sends a datagram; returns the number of bytes sent, or -1 when the socket is closed.
	 */
	public int send(byte[] buffer, String ipAddress, int port) throws Exception
	{
		if (_closed || !_bound)
		{
			return -1;
		}
		VirtualUdpSocket target = VirtualAdapter.findUdp(ipAddress, port);
		if (target != null)
		{
			// The copy keeps a sender that reuses its buffer from changing a datagram already
			// queued at the target.
			byte[] copy = new byte[buffer.length];
			System.arraycopy(buffer, 0, copy, 0, buffer.length);
			target.deliver(copy, _localIPAddress, _localPort);
		}
		// The full length is returned even when no socket is bound at the target, so an
		// unreachable peer looks like a normal send.
		return buffer.length;
	}

	public void sendAsync(UdpSendArgs args)
	{
		Exception error = null;
		try
		{
			// Both a -1 result (closed or unbound) and a thrown exception become the failure
			// callback; send callbacks run on the caller's thread.
			if (send(args.getBuffer(), args.getIPAddress(), args.getPort()) < 0)
			{
				error = new Exception("Socket closed.");
			}
		}
		catch (Exception ex)
		{
			error = ex;
		}
		if (error == null)
		{
			if (args.getOnSuccess() != null)
			{
				UdpSendSuccessArgs e = new UdpSendSuccessArgs();
				e.setBuffer(args.getBuffer());
				e.setState(args.getState());
				args.getOnSuccess().invoke(e);
			}
		}
		else if (args.getOnFailure() != null)
		{
			UdpSendFailureArgs e = new UdpSendFailureArgs();
			e.setException(error);
			e.setState(args.getState());
			args.getOnFailure().invoke(e);
		}
	}

	private void deliver(byte[] buffer, String remoteIPAddress, int remotePort)
	{
		final UdpReceiveArgs pending;
		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			pending = _pendingReceive;
			if (pending == null)
			{
				// Example: with 1000 packets queued, packet 1001 evicts the oldest and the discard
				// count becomes 1.
				if (_queue.size() >= _maxQueuedPackets)
				{
					_queue.poll();
					_discardedPacketCount++;
				}
				_queue.add(new Object[] { buffer, remoteIPAddress, remotePort });
				return;
			}
			// Clearing the slot inside the lock lets one packet satisfy exactly one receive; the
			// callback is raised after the lock is released.
			_pendingReceive = null;
		}
		// complete the waiting receive on a thread of its own, as a network socket would
		final Object[] packet = new Object[] { buffer, remoteIPAddress, remotePort };
		final VirtualUdpSocket self = this;
		new fm.ManagedThread(new SingleAction<fm.ManagedThread>()
		{
			public void invoke(fm.ManagedThread thread)
			{
				self.raise(pending, packet, null);
			}
		}).start();
	}

	/**
	 * Starts a receive; the args' callbacks are raised when a datagram is there.
	 */
	public void receiveAsync(final UdpReceiveArgs args)
	{
		final Object[] packet;
		synchronized (_lock)
		{
			// On a closed socket packet stays null, so the receive fails with "Socket closed." on
			// its own thread.
			if (!_closed)
			{
				packet = _queue.poll();
				if (packet == null)
				{
					// No callback yet; a later deliver or close completes this receive.
					_pendingReceive = args;
					return;
				}
			}
			else
			{
				packet = null;
			}
		}
		final VirtualUdpSocket self = this;
		new fm.ManagedThread(new SingleAction<fm.ManagedThread>()
		{
			public void invoke(fm.ManagedThread thread)
			{
				self.raise(args, packet, packet == null ? new Exception("Socket closed.") : null);
			}
		}).start();
	}

	private void raise(UdpReceiveArgs args, Object[] packet, Exception error)
	{
		try
		{
			if (packet != null && args.getOnSuccess() != null)
			{
				UdpReceiveSuccessArgs e = new UdpReceiveSuccessArgs();
				e.setState(args.getState());
				e.setBuffer((byte[])packet[0]);
				e.setRemoteIPAddress((String)packet[1]);
				e.setRemotePort((Integer)packet[2]);
				// The count is read and reset under the lock because deliver increments it from
				// sender threads.
				synchronized (_lock)
				{
					e.setDiscardedPacketCount(_discardedPacketCount);
					_discardedPacketCount = 0;
				}
				args.getOnSuccess().invoke(e);
			}
			if (error != null && args.getOnFailure() != null)
			{
				UdpReceiveFailureArgs e = new UdpReceiveFailureArgs();
				e.setState(args.getState());
				e.setException(error);
				args.getOnFailure().invoke(e);
			}
		}
		finally
		{
			// onComplete is raised in finally, so it follows success or failure even when those
			// callbacks throw.
			if (args.getOnComplete() != null)
			{
				UdpReceiveCompleteArgs e = new UdpReceiveCompleteArgs();
				e.setState(args.getState());
				args.getOnComplete().invoke(e);
			}
		}
	}

	public void close()
	{
		UdpReceiveArgs pending;
		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			// Setting the flag under the lock means a deliver racing with close either queues
			// before the clear or sees closed and drops.
			_closed = true;
			pending = _pendingReceive;
			_pendingReceive = null;
			_queue.clear();
		}
		if (_bound)
		{
			VirtualAdapter.unbindUdp(this, _localIPAddress, _localPort);
		}
		if (pending != null)
		{
			// The pending receive fails here on the closing thread, after the socket is unbound.
			raise(pending, null, new Exception("Socket closed."));
		}
	}
}
