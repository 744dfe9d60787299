/*
 * Plain holder for a successful STUN bind. It pairs the host candidate and the server it asked
 * with the server-reflexive candidate that resulted.
 */
package fm.icelink;

/**
 * Arguments for a STUN bind that found a server-reflexive candidate.
 */
class ICEServerBindSuccessArgs extends BaseMediaStreamOutputArgs
{
	private ICEUdpHostCandidate _hostCandidate;
	private TransportAddress _serverAddress;
	/**
	 * Null until setServerReflexiveCandidate runs, because the no-argument constructor fills
	 * nothing.
	 */
	private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

	public ICEServerBindSuccessArgs()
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

	public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate()
	{
		return _serverReflexiveCandidate;
	}

	public void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value)
	{
		_serverReflexiveCandidate = value;
	}
}
