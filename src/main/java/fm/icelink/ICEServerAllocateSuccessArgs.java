/*
 * Reports a successful server allocation to the success callback: the host candidate and server
 * credentials that were used, and the relayed and server-reflexive UDP candidates that resulted.
 * All fields start as null and are set only through package-private setters, so code outside
 * fm.icelink can read them but not change them.
 */
package fm.icelink;

class ICEServerAllocateSuccessArgs extends fm.icelink.BaseMediaStreamOutputArgs 
{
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

	/**
	 * Relayed candidate obtained through the server. It stays null until setRelayedCandidate is
	 * called.
	 */
	private fm.icelink.ICEUdpRelayedCandidate _relayedCandidate;

	public fm.icelink.ICEUdpRelayedCandidate getRelayedCandidate()
	{
		return _relayedCandidate;
	}

	private fm.icelink.TransportAddress _serverAddress;

	public fm.icelink.TransportAddress getServerAddress()
	{
		return _serverAddress;
	}

	/**
	 * Server-reflexive candidate, likewise null until its setter runs.
	 */
	private fm.icelink.ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

	public fm.icelink.ICEUdpServerReflexiveCandidate getServerReflexiveCandidate()
	{
		return _serverReflexiveCandidate;
	}

	private String _username;

	public String getUsername()
	{
		return _username;
	}

	public ICEServerAllocateSuccessArgs()
	{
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

	void setRelayedCandidate(fm.icelink.ICEUdpRelayedCandidate value)
	{
		_relayedCandidate = value;
	}

	void setServerAddress(fm.icelink.TransportAddress value)
	{
		_serverAddress = value;
	}

	void setServerReflexiveCandidate(fm.icelink.ICEUdpServerReflexiveCandidate value)
	{
		_serverReflexiveCandidate = value;
	}

	void setUsername(String value)
	{
		_username = value;
	}

}
