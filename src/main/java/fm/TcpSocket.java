/*
 * Wraps a java.net Socket for a connection, or a ServerSocket for listening, behind callback-style
 * calls. Each async method starts its own daemon thread through background and does one blocking
 * operation. It then reports to the args' success or failure callback and, in every case, to the
 * complete callback, each given new event args carrying this socket and the caller's state.
 * connectAsync stores the connected Socket in _socket, which send and receiveAsync use.
 * acceptAsync needs bind to have set _listener first. close sets _closed, which send and receive
 * check before using the socket.
 */
package fm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP socket: connects to a peer (connectAsync), or listens after bind and accepts peers
 * (acceptAsync); sends and receives bytes. Asynchronous calls run in the background and end in
 * their args' success or failure callback, then complete.
 */
public class TcpSocket {
	/**
	 * Reported by getIPv6; for an accepted peer it comes from whether the remote address is IPv6.
	 */
	private boolean _ipv6;
	/**
	 * The connected stream socket: null until connectAsync succeeds, or set at construction for an
	 * accepted peer.
	 */
	private Socket _socket;
	/**
	 * The listening socket set by bind; null for connected sockets.
	 */
	private ServerSocket _listener;
	/**
	 * volatile so a close on one thread is seen by background send and receive threads.
	 */
	private volatile boolean _closed;
	/**
	 * Serializes writes so buffers from concurrent sends do not interleave on the stream.
	 */
	private final Object _sendLock = new Object();

	public TcpSocket(boolean ipv6) {
		_ipv6 = ipv6;
	}

	/**
	 * Wraps a peer socket accepted by acceptAsync.
	 */
	private TcpSocket(Socket socket) {
		_socket = socket;
		_ipv6 = socket.getInetAddress() instanceof java.net.Inet6Address;
	}

	public boolean getIPv6() {
		return _ipv6;
	}

	public boolean getIsClosed() {
		return _closed;
	}

	/**
	 * Prefers the connected socket; a socket that only listens reports its bound address, and one
	 * with neither reports null.
	 */
	public String getLocalIPAddress() {
		if (_socket != null) {
			return _socket.getLocalAddress().getHostAddress();
		}
		return _listener == null ? null : _listener.getInetAddress().getHostAddress();
	}

	public int getLocalPort() {
		if (_socket != null) {
			return _socket.getLocalPort();
		}
		// -1 marks that neither a connection nor a listener exists.
		return _listener == null ? -1 : _listener.getLocalPort();
	}

	public String getRemoteIPAddress() {
		return _socket == null ? null : _socket.getInetAddress().getHostAddress();
	}

	public int getRemotePort() {
		return _socket == null ? -1 : _socket.getPort();
	}

	/** Listens on the address and port (0 picks a free port). */
	public void bind(String ipAddress, int port) throws Exception {
		// The listener is created unbound so that a bind failure can close it before rethrowing;
		// _listener is set only after binding succeeds.
		ServerSocket listener = new ServerSocket();
		try {
			// A null or empty address binds the wildcard address on the port.
			listener.bind(StringExtensions.isNullOrEmpty(ipAddress) ? new InetSocketAddress(port) : new InetSocketAddress(ipAddress, port));
		} catch (Exception ex) {
			listener.close();
			throw ex;
		}
		_listener = listener;
	}

	/** Accepts the next peer in the background; the success args hold its socket. */
	public void acceptAsync(final TcpAcceptArgs args) {
		final TcpSocket self = this;
		background(new Runnable() {
			public void run() {
				try {
					// Blocks until a peer connects; called before bind, _listener is null and the
					// resulting exception goes to the failure callback.
					Socket accepted = self._listener.accept();
					// Turns off Nagle's algorithm so small writes go out without delay;
					// connectAsync does the same.
					accepted.setTcpNoDelay(true);
					if (args.getOnSuccess() != null) {
						TcpAcceptSuccessArgs e = new TcpAcceptSuccessArgs();
						e.setSocket(self);
						e.setState(args.getState());
						// The success args carry both this listener, as Socket, and the new peer,
						// as AcceptSocket.
						e.setAcceptSocket(new TcpSocket(accepted));
						args.getOnSuccess().invoke(e);
					}
				} catch (Exception ex) {
					if (args.getOnFailure() != null) {
						TcpAcceptFailureArgs e = new TcpAcceptFailureArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setException(ex);
						args.getOnFailure().invoke(e);
					}
				} finally {
					if (args.getOnComplete() != null) {
						TcpAcceptCompleteArgs e = new TcpAcceptCompleteArgs();
						e.setSocket(self);
						e.setState(args.getState());
						args.getOnComplete().invoke(e);
					}
				}
			}
		});
	}

	/** Connects to the args' address in the background, within its timeout when it has one. */
	public void connectAsync(final TcpConnectArgs args) {
		final TcpSocket self = this;
		background(new Runnable() {
			public void run() {
				// The outcome is captured before any callback runs, so an exception thrown by a
				// callback is not reported as a connect failure.
				boolean timedOut = false;
				Exception error = null;
				try {
					Socket socket = new Socket();
					// A timeout of 0 waits without limit and is used when the args ask for no
					// timeout.
					socket.connect(new InetSocketAddress(args.getIPAddress(), args.getPort()), args.getWillTimeout() ? args.getTimeout() : 0);
					socket.setTcpNoDelay(true);
					// Stored only after the connect succeeds, so send and receive see null until
					// then.
					self._socket = socket;
				} catch (SocketTimeoutException ex) {
					// A timeout is reported with TimedOut set; other errors leave it false.
					timedOut = true;
					error = ex;
				} catch (Exception ex) {
					error = ex;
				}
				try {
					if (error == null) {
						if (args.getOnSuccess() != null) {
							TcpConnectSuccessArgs e = new TcpConnectSuccessArgs();
							e.setSocket(self);
							e.setState(args.getState());
							e.setTimeout(args.getTimeout());
							args.getOnSuccess().invoke(e);
						}
					} else if (args.getOnFailure() != null) {
						TcpConnectFailureArgs e = new TcpConnectFailureArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						e.setTimedOut(timedOut);
						e.setException(error);
						args.getOnFailure().invoke(e);
					}
				} finally {
					if (args.getOnComplete() != null) {
						TcpConnectCompleteArgs e = new TcpConnectCompleteArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						args.getOnComplete().invoke(e);
					}
				}
			}
		});
	}

	/** Reads the bytes that arrive next (one read, up to 64 KB) in the background. */
	public void receiveAsync(final TcpReceiveArgs args) {
		final TcpSocket self = this;
		background(new Runnable() {
			public void run() {
				boolean timedOut = false;
				Exception error = null;
				byte[] data = null;
				try {
					// A local copy, so this read uses one socket even if _socket changes
					// meanwhile.
					Socket socket = self._socket;
					if (socket == null || self._closed) {
						throw new Exception("Socket closed.");
					}
					// The read timeout is set on each call; 0 blocks until data arrives or the
					// socket closes.
					socket.setSoTimeout(args.getWillTimeout() ? args.getTimeout() : 0);
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[65536];
					// One read returns whatever has arrived, from 1 to 65536 bytes; message
					// boundaries are not kept, so one send may arrive in several receives or
					// several sends in one.
					int count = in.read(buffer);
					// -1 means the peer closed its side; this is reported as a failure, not as an
					// empty buffer.
					if (count < 0) {
						throw new Exception("Connection closed by the remote peer.");
					}
					// Copied out so the success buffer is exactly count bytes long.
					data = new byte[count];
					System.arraycopy(buffer, 0, data, 0, count);
				} catch (SocketTimeoutException ex) {
					timedOut = true;
					error = ex;
				} catch (Exception ex) {
					error = ex;
				}
				try {
					if (error == null) {
						if (args.getOnSuccess() != null) {
							TcpReceiveSuccessArgs e = new TcpReceiveSuccessArgs();
							e.setSocket(self);
							e.setState(args.getState());
							e.setTimeout(args.getTimeout());
							e.setBuffer(data);
							args.getOnSuccess().invoke(e);
						}
					} else if (args.getOnFailure() != null) {
						TcpReceiveFailureArgs e = new TcpReceiveFailureArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						e.setTimedOut(timedOut);
						e.setException(error);
						args.getOnFailure().invoke(e);
					}
				} finally {
					if (args.getOnComplete() != null) {
						TcpReceiveCompleteArgs e = new TcpReceiveCompleteArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						args.getOnComplete().invoke(e);
					}
				}
			}
		});
	}

	/** Writes the bytes in the background. */
	public void sendAsync(final TcpSendArgs args) {
		final TcpSocket self = this;
		background(new Runnable() {
			public void run() {
				Exception error = null;
				try {
					// The blocking send runs on the background thread, and its errors go to the
					// failure callback.
					self.send(args.getBuffer());
				} catch (Exception ex) {
					error = ex;
				}
				try {
					if (error == null) {
						if (args.getOnSuccess() != null) {
							TcpSendSuccessArgs e = new TcpSendSuccessArgs();
							e.setSocket(self);
							e.setState(args.getState());
							e.setTimeout(args.getTimeout());
							e.setBuffer(args.getBuffer());
							args.getOnSuccess().invoke(e);
						}
					} else if (args.getOnFailure() != null) {
						TcpSendFailureArgs e = new TcpSendFailureArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						e.setBuffer(args.getBuffer());
						e.setException(error);
						args.getOnFailure().invoke(e);
					}
				} finally {
					if (args.getOnComplete() != null) {
						TcpSendCompleteArgs e = new TcpSendCompleteArgs();
						e.setSocket(self);
						e.setState(args.getState());
						e.setTimeout(args.getTimeout());
						e.setBuffer(args.getBuffer());
						args.getOnComplete().invoke(e);
					}
				}
			}
		});
	}

	/** Writes the bytes and waits until they are handed to the network. */
	public void send(byte[] buffer) throws Exception {
		// Reads _socket once so the null check and the write use the same socket.
		Socket socket = _socket;
		if (socket == null || _closed) {
			throw new Exception("Socket closed.");
		}
		// The lock covers write and flush together, so concurrent sends each go out whole.
		synchronized (_sendLock) {
			OutputStream out = socket.getOutputStream();
			out.write(buffer);
			out.flush();
		}
	}

	public void close() {
		// Marked closed first, so send and receive refuse the socket even if the closing below
		// fails.
		_closed = true;
		try {
			if (_socket != null) {
				// Closing also makes any accept or read blocked on another thread throw, which
				// reaches that call's failure callback.
				_socket.close();
			}
			if (_listener != null) {
				_listener.close();
			}
		} catch (Exception ex) {
			// Close errors are logged at debug level and not rethrown.
			Log.debug("Could not close TCP socket.", ex);
		}
	}

	private static void background(Runnable runnable) {
		Thread thread = new Thread(runnable, "fm.TcpSocket");
		// Daemon threads do not keep the JVM alive, so pending accepts or reads never block exit.
		thread.setDaemon(true);
		thread.start();
	}
}
