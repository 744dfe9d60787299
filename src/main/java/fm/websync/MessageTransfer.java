package fm.websync;

import fm.SingleAction;

/**
 * Base of the ways messages reach the server. send and sendAsync raise the request's
 * created and received callbacks around the transfer's own sendMessages.
 */
public abstract class MessageTransfer {
	public abstract MessageResponseArgs sendMessages(MessageRequestArgs requestArgs) throws Exception;

	public abstract void sendMessagesAsync(MessageRequestArgs requestArgs, SingleAction<MessageResponseArgs> callback) throws Exception;

	/** Stops the transfer; requests under way end. */
	public abstract void shutdown();

	/** Sends the messages and waits for the response. */
	public MessageResponseArgs send(MessageRequestArgs requestArgs) throws Exception {
		raiseRequestCreated(requestArgs);
		MessageResponseArgs responseArgs = sendMessages(requestArgs);
		raiseResponseReceived(responseArgs);
		return responseArgs;
	}

	/** Sends the messages in the background and passes the response to the callback. */
	public void sendAsync(MessageRequestArgs requestArgs, final SingleAction<MessageResponseArgs> callback) throws Exception {
		raiseRequestCreated(requestArgs);
		final MessageTransfer transfer = this;
		sendMessagesAsync(requestArgs, new SingleAction<MessageResponseArgs>() {
			public void invoke(MessageResponseArgs responseArgs) {
				transfer.raiseResponseReceived(responseArgs);
				callback.invoke(responseArgs);
			}
		});
	}

	private void raiseRequestCreated(MessageRequestArgs requestArgs) {
		if (requestArgs.getOnRequestCreated() != null) {
			requestArgs.getOnRequestCreated().invoke(new MessageRequestCreatedArgs(requestArgs, requestArgs.getSender()));
		}
	}

	private void raiseResponseReceived(MessageResponseArgs responseArgs) {
		MessageRequestArgs requestArgs = responseArgs.getRequestArgs();
		if (requestArgs != null && requestArgs.getOnResponseReceived() != null) {
			requestArgs.getOnResponseReceived().invoke(new MessageResponseReceivedArgs(responseArgs, requestArgs.getSender()));
		}
	}
}
