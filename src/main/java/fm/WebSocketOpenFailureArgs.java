package fm;

/** Passed when a WebSocket could not be opened. */
public class WebSocketOpenFailureArgs extends Dynamic {
	private Exception _exception;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }
}
