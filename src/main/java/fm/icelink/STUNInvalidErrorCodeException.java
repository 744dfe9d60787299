package fm.icelink;

/**
 * An error response came without an ERROR-CODE.
 */
class STUNInvalidErrorCodeException extends STUNException
{
	public STUNInvalidErrorCodeException(String message)
	{
		super(message);
	}
}
