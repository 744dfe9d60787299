package fm.icelink;

/**
 * CONNECTION-ID (RFC 6062): names a TCP peer connection of a TURN allocation.
 */
class STUNConnectionIdAttribute extends STUNAttribute
{
	private long _connectionId;

	public STUNConnectionIdAttribute(long connectionId)
	{
		_connectionId = connectionId;
	}

	public long getConnectionId()
	{
		return _connectionId;
	}

	public int getTypeValue()
	{
		return ConnectionIdType;
	}

	byte[] getValueBytes()
	{
		return writeInt(_connectionId);
	}
}
