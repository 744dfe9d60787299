/*
 * Pairs the CreatePermission method with the Request class, with or without a caller-supplied
 * transaction ID.
 */
package fm.icelink;

/**
 * A TURN CreatePermission request (RFC 5766).
 */
class STUNCreatePermissionRequest extends STUNMessage
{
	public STUNCreatePermissionRequest()
	{
		super(STUNMethod.CreatePermission, STUNMessageType.Request);
	}

	STUNCreatePermissionRequest(byte[] transactionId)
	{
		super(STUNMethod.CreatePermission, STUNMessageType.Request, transactionId);
	}
}
