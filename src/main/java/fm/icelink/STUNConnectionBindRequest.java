/*
 * Pairs the ConnectionBind method with the Request class, with or without a caller-supplied
 * transaction ID.
 */
package fm.icelink;

/**
 * A TURN-TCP ConnectionBind request (RFC 6062).
 */
class STUNConnectionBindRequest extends STUNMessage
{
	public STUNConnectionBindRequest()
	{
		super(STUNMethod.ConnectionBind, STUNMessageType.Request);
	}

	STUNConnectionBindRequest(byte[] transactionId)
	{
		super(STUNMethod.ConnectionBind, STUNMessageType.Request, transactionId);
	}
}
