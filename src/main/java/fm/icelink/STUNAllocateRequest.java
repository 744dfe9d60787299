/*
 * Pairs the Allocate method with the Request class, with or without a caller-supplied transaction
 * ID.
 */
package fm.icelink;

/**
 * A TURN Allocate request (RFC 5766).
 */
class STUNAllocateRequest extends STUNMessage
{
	public STUNAllocateRequest()
	{
		super(STUNMethod.Allocate, STUNMessageType.Request);
	}

	STUNAllocateRequest(byte[] transactionId)
	{
		super(STUNMethod.Allocate, STUNMessageType.Request, transactionId);
	}
}
