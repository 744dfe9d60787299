package fm;

/** Passed when a UDP datagram was sent. */
public class UdpSendSuccessArgs extends Dynamic {
	private Object _state;
	private byte[] _buffer;

	public byte[] getBuffer() { return _buffer; }

	public void setBuffer(byte[] value) { _buffer = value; }

	public Object getState() { return _state; }

	public void setState(Object value) { _state = value; }
}
