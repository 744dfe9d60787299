package fm.icelink;

/**
 * Arguments for an ICE agent starting connectivity checks.
 */
class ICEAgentInitArgs extends fm.Dynamic
{
	private boolean _initiator;

	public ICEAgentInitArgs()
	{
	}

	public boolean getInitiator()
	{
		return _initiator;
	}

	public void setInitiator(boolean value)
	{
		_initiator = value;
	}
}
