package fm;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;

/**
 * A UDP socket. After bind, a background thread reads datagrams into a queue of at most
 * getMaxQueuedPackets entries (the oldest is dropped when it is full); a receive takes the next
 * datagram at once when one is queued, or waits for the next to arrive.
 */
public class UdpSocket {
	private boolean _ipv6;
	private DatagramSocket _socket;
	private volatile boolean _closed;
	private int _maxQueuedPackets = 100;
	private int _discardedPacketCount;
	private final LinkedList<DatagramPacket> _queue = new LinkedList<DatagramPacket>();
	private UdpReceiveArgs _pendingReceive;
	private final Object _lock = new Object();

	public UdpSocket(boolean ipv6) {
		_ipv6 = ipv6;
	}

	public boolean getIPv6() {
		return _ipv6;
	}

	public boolean getIsClosed() {
		return _closed;
	}

	/** The address the socket is bound to (its text form, without a zone), or null before bind. */
	public String getLocalIPAddress() {
		DatagramSocket socket = _socket;
		if (socket == null || socket.getLocalAddress() == null) {
			return null;
		}
		String address = socket.getLocalAddress().getHostAddress();
		int zone = address.indexOf('%');
		return zone < 0 ? address : address.substring(0, zone);
	}

	/** The port the socket is bound to, or -1 before bind. */
	public int getLocalPort() {
		DatagramSocket socket = _socket;
		return socket == null ? -1 : socket.getLocalPort();
	}

	public void setMaxQueuedPackets(int value) {
		synchronized (_lock) {
			_maxQueuedPackets = Math.max(1, value);
		}
	}

	/** Binds to the address and port (0 picks a free port); sets inUse instead of failing when the port is taken. */
	public void bind(String ipAddress, int port, BooleanHolder inUse) throws Exception {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(false);
			InetAddress address = StringExtensions.isNullOrEmpty(ipAddress) ? null : InetAddress.getByName(ipAddress);
			try {
				socket.bind(address == null ? new InetSocketAddress(port) : new InetSocketAddress(address, port));
			} catch (BindException ex) {
				socket.close();
				inUse.setValue(true);
				return;
			}
			inUse.setValue(false);
			_socket = socket;
		} catch (Exception ex) {
			if (socket != null) {
				socket.close();
			}
			throw new Exception(StringExtensions.format("Could not bind UDP socket to {0}:{1}. {2}", ipAddress, Integer.toString(port), ex.getMessage()), ex);
		}
		final UdpSocket self = this;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				self.receiveLoop();
			}
		}, "fm.UdpSocket");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts a receive. When a datagram is already queued the results are put in the holders and
	 * true is returned, and no callback is raised. Otherwise false is returned and the args'
	 * callbacks are raised when the next datagram arrives or the socket closes.
	 */
	public boolean receiveAsync(UdpReceiveArgs args, Holder<UdpReceiveSuccessArgs> successArgs, Holder<UdpReceiveFailureArgs> failureArgs, Holder<UdpReceiveCompleteArgs> completeArgs) {
		successArgs.setValue(null);
		failureArgs.setValue(null);
		completeArgs.setValue(null);
		synchronized (_lock) {
			if (_closed || _socket == null) {
				failureArgs.setValue(failure(args, new Exception("Socket closed.")));
				completeArgs.setValue(complete(args));
				return true;
			}
			DatagramPacket packet = _queue.poll();
			if (packet == null) {
				_pendingReceive = args;
				return false;
			}
			successArgs.setValue(success(args, packet));
			completeArgs.setValue(complete(args));
			return true;
		}
	}

	/** Sends the datagram in the background and raises the args' success or failure callback. */
	public void sendAsync(final UdpSendArgs args) {
		final UdpSocket self = this;
		new ManagedThread(new SingleAction<ManagedThread>() {
			public void invoke(ManagedThread thread) {
				Exception error = null;
				try {
					if (self.send(args.getBuffer(), args.getIPAddress(), args.getPort()) < 0) {
						error = new Exception("Socket closed.");
					}
				} catch (Exception ex) {
					error = ex;
				}
				if (error == null) {
					if (args.getOnSuccess() != null) {
						UdpSendSuccessArgs e = new UdpSendSuccessArgs();
						e.setBuffer(args.getBuffer());
						e.setState(args.getState());
						args.getOnSuccess().invoke(e);
					}
				} else if (args.getOnFailure() != null) {
					UdpSendFailureArgs e = new UdpSendFailureArgs();
					e.setException(error);
					e.setState(args.getState());
					args.getOnFailure().invoke(e);
				}
			}
		}).start();
	}

	/** Sends the datagram; returns the bytes sent, or -1 when the socket is closed. */
	public int send(byte[] buffer, String ipAddress, int port) throws Exception {
		DatagramSocket socket = _socket;
		if (_closed || socket == null) {
			return -1;
		}
		socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(ipAddress), port));
		return buffer.length;
	}

	public void close() {
		UdpReceiveArgs pending;
		synchronized (_lock) {
			if (_closed) {
				return;
			}
			_closed = true;
			pending = _pendingReceive;
			_pendingReceive = null;
			_queue.clear();
		}
		if (_socket != null) {
			_socket.close();
		}
		if (pending != null) {
			raise(pending, null, failure(pending, new Exception("Socket closed.")));
		}
	}

	private void receiveLoop() {
		byte[] buffer = new byte[65536];
		while (!_closed) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				_socket.receive(packet);
			} catch (Exception ex) {
				if (!_closed) {
					Log.debug("Could not receive on UDP socket.", ex);
					close();
				}
				return;
			}
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
			DatagramPacket copy = new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort());
			UdpReceiveArgs pending;
			UdpReceiveSuccessArgs e = null;
			synchronized (_lock) {
				pending = _pendingReceive;
				if (pending == null) {
					if (_queue.size() >= _maxQueuedPackets) {
						_queue.poll();
						_discardedPacketCount++;
					}
					_queue.add(copy);
				} else {
					_pendingReceive = null;
					e = success(pending, copy);
				}
			}
			if (pending != null) {
				raise(pending, e, null);
			}
		}
	}

	private void raise(UdpReceiveArgs args, UdpReceiveSuccessArgs success, UdpReceiveFailureArgs failure) {
		try {
			if (success != null && args.getOnSuccess() != null) {
				args.getOnSuccess().invoke(success);
			}
			if (failure != null && args.getOnFailure() != null) {
				args.getOnFailure().invoke(failure);
			}
		} finally {
			if (args.getOnComplete() != null) {
				args.getOnComplete().invoke(complete(args));
			}
		}
	}

	// called with _lock held, or for a receive no other thread can see
	private UdpReceiveSuccessArgs success(UdpReceiveArgs args, DatagramPacket packet) {
		UdpReceiveSuccessArgs e = new UdpReceiveSuccessArgs();
		e.setState(args.getState());
		e.setBuffer(packet.getData());
		e.setRemoteIPAddress(packet.getAddress().getHostAddress());
		e.setRemotePort(packet.getPort());
		e.setDiscardedPacketCount(_discardedPacketCount);
		_discardedPacketCount = 0;
		return e;
	}

	private static UdpReceiveFailureArgs failure(UdpReceiveArgs args, Exception ex) {
		UdpReceiveFailureArgs e = new UdpReceiveFailureArgs();
		e.setState(args.getState());
		e.setException(ex);
		return e;
	}

	private static UdpReceiveCompleteArgs complete(UdpReceiveArgs args) {
		UdpReceiveCompleteArgs e = new UdpReceiveCompleteArgs();
		e.setState(args.getState());
		return e;
	}
}
