/*
 * Holds the 64-bit tie-breaker of an ICE-CONTROLLING attribute; getValueBytes turns it into the
 * eight-byte value through writeLong.
 */
package fm.icelink;

/**
 * ICE-CONTROLLING (RFC 5245): the sender's 64-bit tie-breaker.
 */
class STUNIceControllingAttribute extends STUNAttribute
{
	private long _tieBreaker;

	public STUNIceControllingAttribute(long tieBreaker)
	{
		_tieBreaker = tieBreaker;
	}

	public long getTieBreaker()
	{
		return _tieBreaker;
	}

	public int getTypeValue()
	{
		return IceControllingType;
	}

	byte[] getValueBytes()
	{
		return writeLong(_tieBreaker);
	}
}
