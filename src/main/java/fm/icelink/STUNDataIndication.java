package fm.icelink;

/**
 * A TURN Data indication: data the relay received from a peer (RFC 5766).
 */
class STUNDataIndication extends STUNMessage
{
	public STUNDataIndication()
	{
		super(STUNMethod.Data, STUNMessageType.Indication);
	}

	STUNDataIndication(byte[] transactionId)
	{
		super(STUNMethod.Data, STUNMessageType.Indication, transactionId);
	}
}
