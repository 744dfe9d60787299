/*
 * Filled in by send: status and headers first, then content as either text or binary, with an
 * exception set on failure or on a status outside 200-299.
 */
package fm;

import java.util.HashMap;

/** The outcome of an HTTP request: status, headers and content, or the exception that stopped it. */
public class HttpResponseArgs extends Dynamic {
	private HttpRequestArgs _requestArgs;
	private Exception _exception;
	/**
	 * Stays 0 when the request failed before a status arrived.
	 */
	private int _statusCode;
	/**
	 * Holds only the first value of each header name.
	 */
	private HashMap<String, String> _headers = new HashMap<String, String>();
	private String _textContent;
	private byte[] _binaryContent;

	public HttpResponseArgs(HttpRequestArgs requestArgs) {
		_requestArgs = requestArgs;
	}

	public HttpRequestArgs getRequestArgs() { return _requestArgs; }

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	public int getStatusCode() { return _statusCode; }

	public void setStatusCode(int value) { _statusCode = value; }

	public HashMap<String, String> getHeaders() { return _headers; }

	public String getTextContent() { return _textContent; }

	public void setTextContent(String value) { _textContent = value; }

	public byte[] getBinaryContent() { return _binaryContent; }

	public void setBinaryContent(byte[] value) { _binaryContent = value; }
}
