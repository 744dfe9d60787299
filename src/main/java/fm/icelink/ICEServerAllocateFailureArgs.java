/*
 * Describes a failed server allocation for the failure callback: the exception raised, the host
 * candidate, and the server address and credentials in use at that attempt. Every field starts as
 * null from the empty constructor and is filled only through package-private setters.
 */
package fm.icelink;

class ICEServerAllocateFailureArgs extends fm.icelink.BaseMediaStreamOutputArgs 
{
	/**
	 * Null until setException is called, since the constructor sets nothing.
	 */
	private Exception _exception;

	public Exception getException()
	{
		return _exception;
	}

	private fm.icelink.ICEUdpHostCandidate _hostCandidate;

	public fm.icelink.ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	private String _password;

	public String getPassword()
	{
		return _password;
	}

	private String _realm;

	public String getRealm()
	{
		return _realm;
	}

	private fm.icelink.TransportAddress _serverAddress;

	public fm.icelink.TransportAddress getServerAddress()
	{
		return _serverAddress;
	}

	private String _username;

	public String getUsername()
	{
		return _username;
	}

	public ICEServerAllocateFailureArgs()
	{
	}

	void setException(Exception value)
	{
		_exception = value;
	}

	void setHostCandidate(fm.icelink.ICEUdpHostCandidate value)
	{
		_hostCandidate = value;
	}

	void setPassword(String value)
	{
		_password = value;
	}

	void setRealm(String value)
	{
		_realm = value;
	}

	void setServerAddress(fm.icelink.TransportAddress value)
	{
		_serverAddress = value;
	}

	void setUsername(String value)
	{
		_username = value;
	}

}
