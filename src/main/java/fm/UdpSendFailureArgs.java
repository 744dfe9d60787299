/*
 * Holds the error that ended a send, either the thrown exception or a socket-closed exception,
 * with the send's state.
 */
package fm;

/** Passed when a UDP send failed. */
public class UdpSendFailureArgs extends Dynamic {
	private Object _state;
	private Exception _exception;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	public Object getState() { return _state; }

	public void setState(Object value) { _state = value; }
}
