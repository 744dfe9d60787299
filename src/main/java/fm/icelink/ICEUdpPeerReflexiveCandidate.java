package fm.icelink;

/**
 * A peer-reflexive candidate (RFC 5245 section 7.1.3.2.1 and 7.2.1.3): an address learned from a
 * connectivity check rather than gathered. A local one sends through its base candidate's socket.
 */
class ICEUdpPeerReflexiveCandidate extends ICEUdpCandidate
{
	private ICEUdpCandidate _baseCandidate;

	public ICEUdpPeerReflexiveCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex, ICEUdpCandidate baseCandidate)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
		_baseCandidate = baseCandidate;
		if (baseCandidate != null)
		{
			super.setMessageBroker(baseCandidate.getMessageBroker());
		}
		super.updateFromBaseCandidate(baseCandidate);
	}

	public ICEUdpCandidate getBaseCandidate()
	{
		return _baseCandidate;
	}

	public TransportAddress getServerAddress()
	{
		return null;
	}
}
