/*
 * Plain holder for a failed STUN bind from a host candidate to a server, with the exception that
 * ended it. Fields are filled through setters and have no checks.
 */
package fm.icelink;

/**
 * Arguments for a failed STUN bind to a server.
 */
class ICEServerBindFailureArgs extends BaseMediaStreamOutputArgs
{
	private ICEUdpHostCandidate _hostCandidate;
	private TransportAddress _serverAddress;
	private Exception _exception;

	public ICEServerBindFailureArgs()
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

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
