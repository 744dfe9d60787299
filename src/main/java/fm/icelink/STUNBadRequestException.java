package fm.icelink;

/**
 * Bad Request (400): the request was malformed.
 */
class STUNBadRequestException extends STUNException
{
	public STUNBadRequestException()
	{
		super(getReason(getCode(STUNBadRequestException.class)));
	}

	public STUNBadRequestException(String message)
	{
		super(message);
	}
}
