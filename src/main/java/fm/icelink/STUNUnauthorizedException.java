package fm.icelink;

/**
 * Unauthorized (401): the request lacked valid credentials.
 */
class STUNUnauthorizedException extends STUNException
{
	public STUNUnauthorizedException()
	{
		super(getReason(getCode(STUNUnauthorizedException.class)));
	}

	public STUNUnauthorizedException(String message)
	{
		super(message);
	}
}
