/*
 * Describes one datagram for sendAsync: the bytes, target and caller state are fixed at
 * construction, and only the callbacks can change. The send thread raises at most one of them,
 * passing the state on, and skips a null one.
 */
package fm;

/** A datagram to send to an address, with the callbacks the send ends in. */
public class UdpSendArgs extends Dynamic {
	private byte[] _buffer;
	/**
	 * Resolved with InetAddress.getByName at send time, so a host name works as well as a literal
	 * address.
	 */
	private String _ipAddress;
	private int _port;
	private Object _state;
	private SingleAction<UdpSendSuccessArgs> _onSuccess;
	private SingleAction<UdpSendFailureArgs> _onFailure;

	public UdpSendArgs(byte[] buffer, String ipAddress, int port, Object state) {
		_buffer = buffer;
		_ipAddress = ipAddress;
		_port = port;
		_state = state;
	}

	public byte[] getBuffer() { return _buffer; }

	public String getIPAddress() { return _ipAddress; }

	public int getPort() { return _port; }

	public Object getState() { return _state; }

	public SingleAction<UdpSendSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<UdpSendSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<UdpSendFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<UdpSendFailureArgs> value) { _onFailure = value; }
}
