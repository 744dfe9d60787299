package fm.icelink;

/**
 * Arguments for a failed ICE accept operation.
 */
class ICEAcceptFailureArgs extends fm.Dynamic
{
	private Exception _exception;

	public ICEAcceptFailureArgs()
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
