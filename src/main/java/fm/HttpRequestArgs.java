/*
 * Holds what HttpWebRequestTransfer.send reads to build a request, plus a sender object and two
 * hooks it hands back to the caller; defaults are POST and a 15000 ms timeout.
 */
package fm;

import java.util.HashMap;

/** An HTTP request to send: method, URL, headers, text or binary content, timeout and callbacks. */
public class HttpRequestArgs extends Dynamic {
	private HttpMethod _method = HttpMethod.Post;
	private String _url;
	/**
	 * No setter: callers add headers to this map, and send copies each into a request property.
	 */
	private HashMap<String, String> _headers = new HashMap<String, String>();
	private String _textContent;
	/**
	 * When set, it is sent instead of the text content; send writes no body for GET.
	 */
	private byte[] _binaryContent;
	/**
	 * send applies this to both the connect and the read timeout.
	 */
	private int _timeout = 15000;
	private Object _sender;
	/**
	 * Called after headers are set but before the body is written.
	 */
	private SingleAction<HttpRequestCreatedArgs> _onRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onResponseReceived;

	public HttpMethod getMethod() { return _method; }

	public void setMethod(HttpMethod value) { _method = value; }

	public String getUrl() { return _url; }

	public void setUrl(String value) { _url = value; }

	public HashMap<String, String> getHeaders() { return _headers; }

	public String getTextContent() { return _textContent; }

	public void setTextContent(String value) { _textContent = value; }

	public byte[] getBinaryContent() { return _binaryContent; }

	public void setBinaryContent(byte[] value) { _binaryContent = value; }

	/** Milliseconds to wait for the response. */
	public int getTimeout() { return _timeout; }

	public void setTimeout(int value) { _timeout = value; }

	public Object getSender() { return _sender; }

	public void setSender(Object value) { _sender = value; }

	public SingleAction<HttpRequestCreatedArgs> getOnRequestCreated() { return _onRequestCreated; }

	public void setOnRequestCreated(SingleAction<HttpRequestCreatedArgs> value) { _onRequestCreated = value; }

	public SingleAction<HttpResponseReceivedArgs> getOnResponseReceived() { return _onResponseReceived; }

	public void setOnResponseReceived(SingleAction<HttpResponseReceivedArgs> value) { _onResponseReceived = value; }
}
