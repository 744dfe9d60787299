package fm.icelink;

/**
 * A TCP relayed candidate: an address allocated on a TURN server over TCP (RFC 6062) for a TCP
 * host candidate, whose message broker it shares.
 */
class ICETcpRelayedCandidate extends ICETcpCandidate
{
	private ICETcpHostCandidate _hostCandidate;
	private TransportAddress _serverAddress;

	public ICETcpRelayedCandidate(String ipAddress, int port, int componentId, String foundation, int priority, ICETcpHostCandidate hostCandidate, TransportAddress serverAddress)
	{
		super(ipAddress, port, componentId, foundation, priority);
		_hostCandidate = hostCandidate;
		_serverAddress = serverAddress;
		if (hostCandidate != null)
		{
			super.setMessageBroker(hostCandidate.getMessageBroker());
			hostCandidate.setRelayedCandidate(this);
		}
		super.updateFromBaseCandidate(hostCandidate);
	}

	public ICETcpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}
}
