package fm.icelink;

/**
 * A TCP candidate, carrying ICE over a TCP connection (or virtual TCP connection) through its
 * TCP message broker. The foundation may be given up front.
 */
abstract class ICETcpCandidate extends ICECandidate
{
	private String _foundation;
	private ICETcpMessageBroker _messageBroker;

	public ICETcpCandidate(String ipAddress, int port, int componentId, String foundation, int priority)
	{
		super(ipAddress, port, componentId, null, 0);
		_foundation = foundation;
		super.setPriority(priority);
	}

	@Override
	public String getFoundation() throws Exception
	{
		if (_foundation != null)
		{
			return _foundation;
		}
		return super.getFoundation();
	}

	public ICETcpMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	void setMessageBroker(ICETcpMessageBroker value)
	{
		_messageBroker = value;
	}
}
