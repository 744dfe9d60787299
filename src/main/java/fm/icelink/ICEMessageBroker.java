package fm.icelink;

/**
 * Base of the objects that carry STUN transactions and data for one local socket. It holds the
 * local preference that connectivity checks put in their PRIORITY attribute.
 */
abstract class ICEMessageBroker
{
	private int _localPreference;

	public int getLocalPreference()
	{
		return _localPreference;
	}

	public void setLocalPreference(int value)
	{
		_localPreference = value;
	}

	public abstract boolean getIsClosed();

	public abstract void sendRequest(ICESendRequestArgs args) throws Exception;

	public abstract void sendResponse(ICESendResponseArgs args) throws Exception;

	public abstract int sendData(byte[] buffer, TransportAddress transportAddress, TransportAddress turnRelayAddress) throws Exception;

	public abstract void startListening();
}
