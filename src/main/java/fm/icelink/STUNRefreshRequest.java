/*
 * Makes a Refresh request, either with a new random transaction ID or, when parsed, with the ID
 * that was received.
 */
package fm.icelink;

/**
 * A TURN Refresh request (RFC 5766).
 */
class STUNRefreshRequest extends STUNMessage
{
	public STUNRefreshRequest()
	{
		super(STUNMethod.Refresh, STUNMessageType.Request);
	}

	STUNRefreshRequest(byte[] transactionId)
	{
		super(STUNMethod.Refresh, STUNMessageType.Request, transactionId);
	}
}
