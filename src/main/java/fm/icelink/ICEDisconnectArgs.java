/*
 * Holds the reason for disconnecting an ICE agent and the callback to run when the disconnect is
 * done. The completion args carry a reason and an exception.
 */
package fm.icelink;

/**
 * Arguments for disconnecting an ICE agent.
 */
class ICEDisconnectArgs extends fm.Dynamic
{
	private String _reason;
	private fm.SingleAction<ICEDisconnectCompleteArgs> _onComplete;

	public ICEDisconnectArgs(String reason)
	{
		_reason = reason;
	}

	public String getReason()
	{
		return _reason;
	}

	public void setReason(String value)
	{
		_reason = value;
	}

	public fm.SingleAction<ICEDisconnectCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICEDisconnectCompleteArgs> value)
	{
		_onComplete = value;
	}
}
