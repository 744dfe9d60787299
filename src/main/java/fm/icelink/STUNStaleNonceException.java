package fm.icelink;

/**
 * Stale Nonce (438): the client should retry with the nonce given.
 */
class STUNStaleNonceException extends STUNException
{
	public STUNStaleNonceException()
	{
		super(getReason(getCode(STUNStaleNonceException.class)));
	}

	public STUNStaleNonceException(String message)
	{
		super(message);
	}
}
