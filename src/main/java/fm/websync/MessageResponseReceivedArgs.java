package fm.websync;

/** Raised when the response to a request's messages has arrived. */
public class MessageResponseReceivedArgs {
	private MessageResponseArgs _responses;
	private Object _sender;

	public MessageResponseReceivedArgs(MessageResponseArgs responses, Object sender) {
		_responses = responses;
		_sender = sender;
	}

	public MessageResponseArgs getResponses() { return _responses; }

	public Object getSender() { return _sender; }
}
