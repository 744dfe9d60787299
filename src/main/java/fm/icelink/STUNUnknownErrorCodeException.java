package fm.icelink;

/**
 * An error response whose code has no exception class of its own.
 */
class STUNUnknownErrorCodeException extends STUNException
{
	private int _errorCode;

	public STUNUnknownErrorCodeException(String message, int errorCode)
	{
		super(message);
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}
}
