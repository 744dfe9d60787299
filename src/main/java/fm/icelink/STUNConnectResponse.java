package fm.icelink;

/**
 * A TURN-TCP Connect success or error response (RFC 6062).
 */
class STUNConnectResponse extends STUNMessage
{
	/**
	 * @param success true for a success response, false for an error response.
	 */
	public STUNConnectResponse(byte[] transactionId, boolean success)
	{
		super(STUNMethod.Connect, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
