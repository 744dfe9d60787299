package fm;

/** Passed when a UDP receive has ended, after its success or failure. */
public class UdpReceiveCompleteArgs extends Dynamic {
	private Object _state;

	public Object getState() { return _state; }

	public void setState(Object value) { _state = value; }
}
