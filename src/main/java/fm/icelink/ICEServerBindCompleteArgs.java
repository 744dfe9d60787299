/*
 * Plain holder for the end of a STUN bind from a host candidate to a server. It carries only the
 * host candidate and the server address, on top of BaseMediaStreamOutputArgs.
 */
package fm.icelink;

/**
 * Arguments for the end of a STUN bind to a server.
 */
class ICEServerBindCompleteArgs extends BaseMediaStreamOutputArgs
{
	private ICEUdpHostCandidate _hostCandidate;
	private TransportAddress _serverAddress;

	public ICEServerBindCompleteArgs()
	{
	}

	public ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	public void setHostCandidate(ICEUdpHostCandidate value)
	{
		_hostCandidate = value;
	}

	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}

	public void setServerAddress(TransportAddress value)
	{
		_serverAddress = value;
	}
}
