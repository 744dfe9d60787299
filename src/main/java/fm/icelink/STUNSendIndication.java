package fm.icelink;

/**
 * A TURN Send indication: data for the relay to send to a peer (RFC 5766).
 */
class STUNSendIndication extends STUNMessage
{
	public STUNSendIndication()
	{
		super(STUNMethod.Send, STUNMessageType.Indication);
	}

	STUNSendIndication(byte[] transactionId)
	{
		super(STUNMethod.Send, STUNMessageType.Indication, transactionId);
	}
}
