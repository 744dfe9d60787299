/*
 * The no-argument form takes its message from the reason that getReason gives for this class's
 * code from getCode.
 */
package fm.icelink;

/**
 * Connection Already Exists (446, RFC 6062).
 */
class STUNConnectionAlreadyExistsException extends STUNException
{
	public STUNConnectionAlreadyExistsException()
	{
		super(getReason(getCode(STUNConnectionAlreadyExistsException.class)));
	}

	public STUNConnectionAlreadyExistsException(String message)
	{
		super(message);
	}
}
