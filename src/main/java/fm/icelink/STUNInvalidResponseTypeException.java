package fm.icelink;

/**
 * A response of the wrong method or class came for a request.
 */
class STUNInvalidResponseTypeException extends STUNException
{
	public STUNInvalidResponseTypeException(String message)
	{
		super(message);
	}
}
