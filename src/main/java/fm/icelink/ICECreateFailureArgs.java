package fm.icelink;

/**
 * Arguments for a failed ICE create operation.
 */
class ICECreateFailureArgs extends fm.Dynamic
{
	private Exception _exception;

	public ICECreateFailureArgs()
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
