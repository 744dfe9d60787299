package fm.websync;

import fm.Dynamic;
import fm.SingleAction;

/** A message waiting to be sent, and the callback its response goes to. */
class ClientRequest extends Dynamic {
	private Message _message;
	private SingleAction<ClientResponseArgs> _callback;

	public Message getMessage() { return _message; }

	public void setMessage(Message value) { _message = value; }

	public SingleAction<ClientResponseArgs> getCallback() { return _callback; }

	public void setCallback(SingleAction<ClientResponseArgs> value) { _callback = value; }
}
