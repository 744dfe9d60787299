package fm.icelink;

/**
 * Wrong Credentials (441): the credentials differ from the allocation's.
 */
class STUNWrongCredentialsException extends STUNException
{
	public STUNWrongCredentialsException()
	{
		super(getReason(getCode(STUNWrongCredentialsException.class)));
	}

	public STUNWrongCredentialsException(String message)
	{
		super(message);
	}
}
