package fm.icelink;

/**
 * A Binding request (RFC 5389); ICE connectivity checks are Binding requests.
 */
class STUNBindingRequest extends STUNMessage
{
	public STUNBindingRequest()
	{
		super(STUNMethod.Binding, STUNMessageType.Request);
	}

	STUNBindingRequest(byte[] transactionId)
	{
		super(STUNMethod.Binding, STUNMessageType.Request, transactionId);
	}
}
