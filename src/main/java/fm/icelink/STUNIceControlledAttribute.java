/*
 * Holds the 64-bit tie-breaker of an ICE-CONTROLLED attribute and encodes it, through writeLong,
 * as the eight-byte value that is sent.
 */
package fm.icelink;

/**
 * ICE-CONTROLLED (RFC 5245): the sender's 64-bit tie-breaker.
 */
class STUNIceControlledAttribute extends STUNAttribute
{
	private long _tieBreaker;

	public STUNIceControlledAttribute(long tieBreaker)
	{
		_tieBreaker = tieBreaker;
	}

	public long getTieBreaker()
	{
		return _tieBreaker;
	}

	public int getTypeValue()
	{
		return IceControlledType;
	}

	byte[] getValueBytes()
	{
		return writeLong(_tieBreaker);
	}
}
