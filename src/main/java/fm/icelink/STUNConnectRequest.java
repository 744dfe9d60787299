/*
 * Pairs the Connect method with the Request class, with or without a caller-supplied transaction
 * ID.
 */
package fm.icelink;

/**
 * A TURN-TCP Connect request (RFC 6062).
 */
class STUNConnectRequest extends STUNMessage
{
	public STUNConnectRequest()
	{
		super(STUNMethod.Connect, STUNMessageType.Request);
	}

	STUNConnectRequest(byte[] transactionId)
	{
		super(STUNMethod.Connect, STUNMessageType.Request, transactionId);
	}
}
