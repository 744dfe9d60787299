package fm;

/** Raised when the platform response arrives, before its content is read. */
public class HttpResponseReceivedArgs {
	private HttpRequestArgs _requestArgs;
	private Object _sender;
	private Object _response;

	public HttpResponseReceivedArgs(HttpRequestArgs requestArgs, Object sender, Object response) {
		_requestArgs = requestArgs;
		_sender = sender;
		_response = response;
	}

	public HttpRequestArgs getRequestArgs() { return _requestArgs; }

	public Object getSender() { return _sender; }

	/** The platform response (a java.net.HttpURLConnection here). */
	public Object getResponse() { return _response; }
}
