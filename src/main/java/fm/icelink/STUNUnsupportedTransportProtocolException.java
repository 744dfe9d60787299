/*
 * Signals STUN error 442; Server.processAllocateRequest throws it when the requested transport
 * cannot be relayed over the client's protocol.
 */
package fm.icelink;

/**
 * Unsupported Transport Protocol (442).
 */
class STUNUnsupportedTransportProtocolException extends STUNException
{
	public STUNUnsupportedTransportProtocolException()
	{
		super(getReason(getCode(STUNUnsupportedTransportProtocolException.class)));
	}

	public STUNUnsupportedTransportProtocolException(String message)
	{
		super(message);
	}
}
