package fm.icelink;

/**
 * RESERVATION-TOKEN (RFC 5766): eight bytes naming a reserved relayed port.
 */
class STUNReservationTokenAttribute extends STUNAttribute
{
	private byte[] _token;

	public STUNReservationTokenAttribute(byte[] token)
	{
		_token = token;
	}

	public byte[] getToken()
	{
		return _token;
	}

	public int getTypeValue()
	{
		return ReservationTokenType;
	}

	byte[] getValueBytes()
	{
		return _token;
	}
}
