/*
 * Plain mutable holder for a STUN request that was answered. Alongside the request data it carries
 * the response, the address the response came from, a relayed flag and a count of discarded
 * packets. Fields are filled through setters after the no-argument constructor.
 */
package fm.icelink;

/**
 * Arguments for a STUN request answered by a valid response.
 */
class ICESendRequestSuccessArgs extends fm.Dynamic
{
	private ICEMessageBroker _messageBroker;
	private STUNMessage _request;
	private TransportAddress _address;
	private int _attempt;
	private int _maxAttempts;
	private TransportAddress _turnRelay;
	/**
	 * ICEUdpRelayedCandidate reads the LIFETIME attribute from this response after a refresh, so
	 * the response is expected to be non-null on success.
	 */
	private STUNMessage _response;
	/**
	 * The sender of the response, which can differ from the address the request was sent to.
	 */
	private TransportAddress _remoteAddress;
	private boolean _relayed;
	/**
	 * A plain int count with no bound checked here; it starts at 0.
	 */
	private int _discardedPacketCount;

	public ICESendRequestSuccessArgs()
	{
	}

	public ICEMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	public void setMessageBroker(ICEMessageBroker value)
	{
		_messageBroker = value;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	public void setRequest(STUNMessage value)
	{
		_request = value;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	public void setAddress(TransportAddress value)
	{
		_address = value;
	}

	public int getAttempt()
	{
		return _attempt;
	}

	public void setAttempt(int value)
	{
		_attempt = value;
	}

	public int getMaxAttempts()
	{
		return _maxAttempts;
	}

	public void setMaxAttempts(int value)
	{
		_maxAttempts = value;
	}

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	public void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}

	public STUNMessage getResponse()
	{
		return _response;
	}

	public void setResponse(STUNMessage value)
	{
		_response = value;
	}

	public TransportAddress getRemoteAddress()
	{
		return _remoteAddress;
	}

	public void setRemoteAddress(TransportAddress value)
	{
		_remoteAddress = value;
	}

	public boolean getRelayed()
	{
		return _relayed;
	}

	public void setRelayed(boolean value)
	{
		_relayed = value;
	}

	public int getDiscardedPacketCount()
	{
		return _discardedPacketCount;
	}

	public void setDiscardedPacketCount(int value)
	{
		_discardedPacketCount = value;
	}
}
