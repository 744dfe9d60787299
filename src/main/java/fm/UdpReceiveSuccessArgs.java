package fm;

/** Passed with a received UDP datagram and the address it came from. */
public class UdpReceiveSuccessArgs extends Dynamic {
	private Object _state;
	private byte[] _buffer;
	private String _remoteIPAddress;
	private int _remotePort;
	private int _discardedPacketCount;

	public byte[] getBuffer() { return _buffer; }

	public void setBuffer(byte[] value) { _buffer = value; }

	public String getRemoteIPAddress() { return _remoteIPAddress; }

	public void setRemoteIPAddress(String value) { _remoteIPAddress = value; }

	public int getRemotePort() { return _remotePort; }

	public void setRemotePort(int value) { _remotePort = value; }

	/** How many queued datagrams were dropped, because the queue was full, since the last receive. */
	public int getDiscardedPacketCount() { return _discardedPacketCount; }

	public void setDiscardedPacketCount(int value) { _discardedPacketCount = value; }

	public Object getState() { return _state; }

	public void setState(Object value) { _state = value; }
}
