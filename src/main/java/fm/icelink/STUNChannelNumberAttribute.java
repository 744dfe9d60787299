package fm.icelink;

/**
 * CHANNEL-NUMBER (RFC 5766): a 16-bit channel number and two reserved bytes.
 */
class STUNChannelNumberAttribute extends STUNAttribute
{
	private int _channelNumber;

	public STUNChannelNumberAttribute(int channelNumber)
	{
		_channelNumber = channelNumber;
	}

	public int getChannelNumber()
	{
		return _channelNumber;
	}

	public int getTypeValue()
	{
		return ChannelNumberType;
	}

	byte[] getValueBytes()
	{
		byte[] value = new byte[4];
		STUN.writeShort(value, 0, _channelNumber);
		return value;
	}
}
