/*
 * Represents an address that a STUN server saw a host candidate's traffic come from. It has no
 * socket of its own: the constructor shares the host's message broker, takes its base data from
 * the host, and sets its priority from the server-reflexive type preference and the host's local
 * preference.
 */
package fm.icelink;

/**
 * A server-reflexive candidate: the address a STUN server saw a host candidate's traffic come
 * from. It sends through the host candidate's socket.
 */
class ICEUdpServerReflexiveCandidate extends ICEUdpCandidate
{
	private ICEUdpHostCandidate _hostCandidate;
	private TransportAddress _serverAddress;

	public ICEUdpServerReflexiveCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex, ICEUdpHostCandidate hostCandidate, TransportAddress serverAddress)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
		_hostCandidate = hostCandidate;
		_serverAddress = serverAddress;
		if (hostCandidate != null)
		{
			super.setMessageBroker(hostCandidate.getMessageBroker());
		}
		super.updateFromBaseCandidate(hostCandidate);
		// Unlike ICEUdpRelayedCandidate, it does not register with the host. Its priority uses the
		// host's local preference as it is now, and a failure only logs a warning.
		if (hostCandidate != null)
		{
			try
			{
				super.setPriority(Candidate.getServerReflexiveTypePreference(), hostCandidate.getLocalPreference());
			}
			catch (Exception ex)
			{
				fm.Log.warn("Could not set candidate priority.", ex);
			}
		}
	}

	public ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}
}
