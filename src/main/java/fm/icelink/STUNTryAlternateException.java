package fm.icelink;

/**
 * Try Alternate (300): the client should use the alternate server.
 */
class STUNTryAlternateException extends STUNException
{
	public STUNTryAlternateException()
	{
		super(getReason(getCode(STUNTryAlternateException.class)));
	}

	public STUNTryAlternateException(String message)
	{
		super(message);
	}
}
