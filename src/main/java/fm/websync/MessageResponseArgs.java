/*
 * Pairs the response's messages or exception with the request args they answer, so MessageTransfer
 * can find the request's received callback from the response alone.
 */
package fm.websync;

import fm.Dynamic;

import java.util.HashMap;

/** The messages the server answered a request with, or the exception that stopped it. */
public class MessageResponseArgs extends Dynamic {
	private MessageRequestArgs _requestArgs;
	private Message[] _messages;
	private Exception _exception;
	/**
	 * Starts empty and setHeaders replaces null with an empty map, so callers can read it without
	 * a null check.
	 */
	private HashMap<String, String> _headers = new HashMap<String, String>();

	public MessageResponseArgs(MessageRequestArgs requestArgs) {
		_requestArgs = requestArgs;
	}

	public MessageRequestArgs getRequestArgs() { return _requestArgs; }

	public Message[] getMessages() { return _messages; }

	public void setMessages(Message[] value) { _messages = value; }

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	public HashMap<String, String> getHeaders() { return _headers; }

	public void setHeaders(HashMap<String, String> value) { _headers = (value == null) ? new HashMap<String, String>() : value; }
}
