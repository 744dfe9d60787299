package fm.icelink;

/**
 * A TURN-TCP ConnectionBind success or error response (RFC 6062).
 */
class STUNConnectionBindResponse extends STUNMessage
{
	/**
	 * @param success true for a success response, false for an error response.
	 */
	public STUNConnectionBindResponse(byte[] transactionId, boolean success)
	{
		super(STUNMethod.ConnectionBind, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
