package fm.icelink;

/**
 * Arguments for a failed TURN refresh.
 */
class ICERefreshFailureArgs extends fm.Dynamic
{
	private Exception _exception;

	public ICERefreshFailureArgs()
	{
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
