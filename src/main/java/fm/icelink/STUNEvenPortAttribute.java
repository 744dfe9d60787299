package fm.icelink;

/**
 * EVEN-PORT (RFC 5766): asks for an even relayed port; the R bit also reserves the next port.
 */
class STUNEvenPortAttribute extends STUNAttribute
{
	boolean _reserveNextHigher;

	public STUNEvenPortAttribute(boolean reserveNextHigher)
	{
		_reserveNextHigher = reserveNextHigher;
	}

	public boolean getReserveNextHigher()
	{
		return _reserveNextHigher;
	}

	public int getTypeValue()
	{
		return EvenPortType;
	}

	byte[] getValueBytes()
	{
		return new byte[] { (byte)(_reserveNextHigher ? 0x80 : 0x00) };
	}
}
