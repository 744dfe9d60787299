/*
 * Bundles one request to the server: its messages, URL, response timeout, an opaque sender and
 * headers that are never null. MessageTransfer raises the request-created callback before sending
 * and the response-received callback after the response, passing the sender back in both argument
 * objects. The HTTP-level callbacks are only stored here.
 */
package fm.websync;

import fm.Dynamic;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.SingleAction;

import java.util.HashMap;

/** Messages to send to the server in one request, where, and the callbacks around the request. */
public class MessageRequestArgs extends Dynamic {
	private Message[] _messages;
	private HashMap<String, String> _headers;
	private String _url;
	private int _timeout;
	private Object _sender;
	private boolean _isBinary;
	private SingleAction<MessageRequestCreatedArgs> _onRequestCreated;
	private SingleAction<MessageResponseReceivedArgs> _onResponseReceived;
	private SingleAction<HttpRequestCreatedArgs> _onHttpRequestCreated;
	private SingleAction<HttpResponseReceivedArgs> _onHttpResponseReceived;

	public MessageRequestArgs(HashMap<String, String> headers) {
		// A null map becomes an empty one, and there is no header setter, so callers add headers
		// to this map in place.
		_headers = (headers == null) ? new HashMap<String, String>() : headers;
	}

	public Message[] getMessages() { return _messages; }

	public void setMessages(Message[] value) { _messages = value; }

	public HashMap<String, String> getHeaders() { return _headers; }

	public String getUrl() { return _url; }

	public void setUrl(String value) { _url = value; }

	/** Milliseconds to wait for the response. */
	public int getTimeout() { return _timeout; }

	public void setTimeout(int value) { _timeout = value; }

	/**
	 * Echoed unchanged into MessageRequestCreatedArgs and MessageResponseReceivedArgs so handlers
	 * can tell who sent the request.
	 */
	public Object getSender() { return _sender; }

	public void setSender(Object value) { _sender = value; }

	/** Whether the messages are sent in binary form. */
	public boolean getIsBinary() { return _isBinary; }

	/**
	 * Invoked by MessageTransfer.send and sendAsync, when set, before the transfer's own send.
	 */
	public SingleAction<MessageRequestCreatedArgs> getOnRequestCreated() { return _onRequestCreated; }

	public void setOnRequestCreated(SingleAction<MessageRequestCreatedArgs> value) { _onRequestCreated = value; }

	/**
	 * Invoked by MessageTransfer after the response arrives, when set, found through the
	 * response's request args.
	 */
	public SingleAction<MessageResponseReceivedArgs> getOnResponseReceived() { return _onResponseReceived; }

	public void setOnResponseReceived(SingleAction<MessageResponseReceivedArgs> value) { _onResponseReceived = value; }

	public SingleAction<HttpRequestCreatedArgs> getOnHttpRequestCreated() { return _onHttpRequestCreated; }

	public void setOnHttpRequestCreated(SingleAction<HttpRequestCreatedArgs> value) { _onHttpRequestCreated = value; }

	public SingleAction<HttpResponseReceivedArgs> getOnHttpResponseReceived() { return _onHttpResponseReceived; }

	public void setOnHttpResponseReceived(SingleAction<HttpResponseReceivedArgs> value) { _onHttpResponseReceived = value; }
}
