package fm.icelink;

/**
 * A UDP candidate. Local candidates send through the message broker of their host candidate;
 * remote candidates have none.
 */
abstract class ICEUdpCandidate extends ICECandidate
{
	private ICEUdpMessageBroker _messageBroker;

	public ICEUdpCandidate(String address, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
	{
		super(address, port, componentId, sdpMediaType, mediaStreamIndex);
	}

	public ICEUdpMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	void setMessageBroker(ICEUdpMessageBroker value)
	{
		_messageBroker = value;
	}
}
