package fm.websync;

/** A stream request to send after the advised interval. */
class DeferredStreamState {
	private ConnectArgs _connectArgs;
	private boolean _receivedMessages;

	public ConnectArgs getConnectArgs() { return _connectArgs; }

	public void setConnectArgs(ConnectArgs value) { _connectArgs = value; }

	/** Whether the last stream request delivered messages (sent as its acknowledgement). */
	public boolean getReceivedMessages() { return _receivedMessages; }

	public void setReceivedMessages(boolean value) { _receivedMessages = value; }
}
