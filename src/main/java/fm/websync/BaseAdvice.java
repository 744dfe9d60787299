package fm.websync;

import fm.NullableInteger;

/** Advice from the server (Bayeux "advice"): how and when the client should reconnect. */
public class BaseAdvice {
	private String[] _hosts;
	private NullableInteger _interval = new NullableInteger();
	private NullableReconnect _reconnect = new NullableReconnect();

	/** Hosts the client may use instead. */
	public String[] getHosts() { return _hosts; }

	public void setHosts(String[] value) { _hosts = value; }

	/** Milliseconds to wait before the next stream request. */
	public NullableInteger getInterval() { return _interval; }

	public void setInterval(NullableInteger value) { _interval = (value == null) ? new NullableInteger() : value; }

	/** How to reconnect after the stream fails. */
	public NullableReconnect getReconnect() { return _reconnect; }

	public void setReconnect(NullableReconnect value) { _reconnect = (value == null) ? new NullableReconnect() : value; }

	public BaseAdvice() {
	}
}
