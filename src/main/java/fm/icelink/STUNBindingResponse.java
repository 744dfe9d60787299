package fm.icelink;

/**
 * A Binding success or error response (RFC 5389).
 */
class STUNBindingResponse extends STUNMessage
{
	/**
	 * @param success true for a success response, false for an error response.
	 */
	public STUNBindingResponse(byte[] transactionId, boolean success)
	{
		super(STUNMethod.Binding, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
