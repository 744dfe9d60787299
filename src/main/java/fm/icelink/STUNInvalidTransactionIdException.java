package fm.icelink;

/**
 * A response transaction ID does not match its request.
 */
class STUNInvalidTransactionIdException extends STUNException
{
	public STUNInvalidTransactionIdException(String message)
	{
		super(message);
	}
}
