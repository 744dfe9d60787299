/*
 * Holds a free-text reason for an ICE agent going down, plus two flags marking whether a dead
 * stream or a relay failure was detected.
 */
package fm.icelink;

/**
 * Arguments for an ICE agent going down.
 */
class ICEAgentDownArgs extends fm.Dynamic
{
	private String _reason;
	/**
	 * Both flags default to false, so they read false unless a setter was called.
	 */
	private boolean _deadStreamDetected;
	private boolean _relayFailureDetected;

	public ICEAgentDownArgs()
	{
	}

	public String getReason()
	{
		return _reason;
	}

	public void setReason(String value)
	{
		_reason = value;
	}

	public boolean getDeadStreamDetected()
	{
		return _deadStreamDetected;
	}

	public void setDeadStreamDetected(boolean value)
	{
		_deadStreamDetected = value;
	}

	public boolean getRelayFailureDetected()
	{
		return _relayFailureDetected;
	}

	public void setRelayFailureDetected(boolean value)
	{
		_relayFailureDetected = value;
	}
}
