/*
 * Error for code 500, whose default message comes from the reason table in STUNException.
 */
package fm.icelink;

/**
 * Server Error (500).
 */
class STUNServerErrorException extends STUNException
{
	public STUNServerErrorException()
	{
		super(getReason(getCode(STUNServerErrorException.class)));
	}

	public STUNServerErrorException(String message)
	{
		super(message);
	}
}
