/*
 * Passed to a request's created callback by MessageTransfer just before sending, holding the
 * request args and their sender.
 */
package fm.websync;

/** Raised before a request's messages are sent. */
public class MessageRequestCreatedArgs {
	private MessageRequestArgs _requests;
	private Object _sender;

	public MessageRequestCreatedArgs(MessageRequestArgs requests, Object sender) {
		_requests = requests;
		_sender = sender;
	}

	public MessageRequestArgs getRequests() { return _requests; }

	public Object getSender() { return _sender; }
}
