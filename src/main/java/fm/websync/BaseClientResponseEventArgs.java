package fm.websync;

/** Raised when the response to a request has arrived, before the request's own callbacks. */
public abstract class BaseClientResponseEventArgs extends BaseClientEventArgs {
	private Exception _exception;
	private Message _response;

	/** Why the request failed, or null. */
	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	/** The server's response, if one arrived. */
	public Message getResponse() { return _response; }

	public void setResponse(Message value) { _response = value; }

	protected BaseClientResponseEventArgs() {
	}
}
