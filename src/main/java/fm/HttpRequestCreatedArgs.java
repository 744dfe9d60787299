package fm;

/** Raised when the platform request is made, before it is sent, so a caller may adjust it. */
public class HttpRequestCreatedArgs {
	private HttpRequestArgs _requestArgs;
	private Object _sender;
	private Object _request;

	public HttpRequestCreatedArgs(HttpRequestArgs requestArgs, Object sender, Object request) {
		_requestArgs = requestArgs;
		_sender = sender;
		_request = request;
	}

	public HttpRequestArgs getRequestArgs() { return _requestArgs; }

	public Object getSender() { return _sender; }

	/** The platform request (a java.net.HttpURLConnection here). */
	public Object getRequest() { return _request; }
}
