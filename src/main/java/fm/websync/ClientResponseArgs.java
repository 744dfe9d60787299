package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

/** The server's response to a client request (one message, or the messages a stream request delivered), or the exception that stopped it. */
class ClientResponseArgs extends Dynamic {
	private Exception _exception;
	private Message[] _responses;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	public Message getResponse() {
		return (_responses != null && ArrayExtensions.getLength(_responses) != 0) ? _responses[0] : null;
	}

	public void setResponse(Message value) {
		setResponses(new Message[] { value });
	}

	public Message[] getResponses() { return _responses; }

	public void setResponses(Message[] value) { _responses = value; }

	/**
	 * The code the server's error begins with (Bayeux errors read "code:arguments:message"),
	 * or -1 when there is none.
	 */
	public int getErrorCode() {
		Message response = getResponse();
		String error = (response == null) ? null : response.getError();
		if (error == null) {
			return -1;
		}
		int colon = error.indexOf(':');
		try {
			return Integer.parseInt((colon < 0 ? error : error.substring(0, colon)).trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}
}
