/*
 * The no-argument form takes its message from the reason that getReason gives for this class's
 * code from getCode.
 */
package fm.icelink;

/**
 * Connection Timeout or Failure (447, RFC 6062).
 */
class STUNConnectionTimeoutOrFailureException extends STUNException
{
	public STUNConnectionTimeoutOrFailureException()
	{
		super(getReason(getCode(STUNConnectionTimeoutOrFailureException.class)));
	}

	public STUNConnectionTimeoutOrFailureException(String message)
	{
		super(message);
	}
}
