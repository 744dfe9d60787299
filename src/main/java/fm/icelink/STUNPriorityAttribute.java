package fm.icelink;

/**
 * PRIORITY (RFC 5245): the priority a peer-reflexive candidate learned from this check gets.
 */
class STUNPriorityAttribute extends STUNAttribute
{
	private long _priority;

	public STUNPriorityAttribute(long priority)
	{
		_priority = priority;
	}

	public long getPriority()
	{
		return _priority;
	}

	public int getTypeValue()
	{
		return PriorityType;
	}

	byte[] getValueBytes()
	{
		return writeInt(_priority);
	}
}
