package fm.icelink;

/**
 * DATA (RFC 5766): the application data carried in Send and Data indications.
 */
class STUNDataAttribute extends STUNAttribute
{
	private byte[] _data;

	public STUNDataAttribute(byte[] data)
	{
		_data = data;
	}

	public byte[] getData()
	{
		return _data;
	}

	public int getTypeValue()
	{
		return DataType;
	}

	byte[] getValueBytes()
	{
		return _data == null ? new byte[0] : _data;
	}
}
