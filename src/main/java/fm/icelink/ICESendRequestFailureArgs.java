/*
 * Plain mutable holder for a failed STUN request transaction. It carries the same data as the
 * completion args, plus the exception that ended the transaction and a stopped flag. Fields are
 * filled through setters after the no-argument constructor, with no checks on them.
 */
package fm.icelink;

/**
 * Arguments for a failed STUN request transaction.
 */
class ICESendRequestFailureArgs extends fm.Dynamic
{
	private ICEMessageBroker _messageBroker;
	private STUNMessage _request;
	private TransportAddress _address;
	private int _attempt;
	private int _maxAttempts;
	private TransportAddress _turnRelay;
	/**
	 * ICEUdpRelayedCandidate reads this exception to look for a stale-nonce or unauthorized STUN
	 * error before deciding whether to resend with a new nonce.
	 */
	private Exception _exception;
	/**
	 * Starts false and carries no logic here; only setStopped changes it.
	 */
	private boolean _stopped;

	public ICESendRequestFailureArgs()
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

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public boolean getStopped()
	{
		return _stopped;
	}

	public void setStopped(boolean value)
	{
		_stopped = value;
	}
}
