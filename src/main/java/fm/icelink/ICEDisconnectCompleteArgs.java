package fm.icelink;

/**
 * Arguments for the end of an ICE disconnect operation.
 */
class ICEDisconnectCompleteArgs extends fm.Dynamic
{
	private String _reason;
	private Exception _exception;

	public ICEDisconnectCompleteArgs()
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

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
