package fm;

/** Passed when a WebSocket stream failed after opening. */
public class WebSocketStreamFailureArgs extends Dynamic {
	private Exception _exception;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }
}
