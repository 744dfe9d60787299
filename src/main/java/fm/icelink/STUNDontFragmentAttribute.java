/*
 * A flag attribute whose presence alone carries meaning, so it always encodes an empty value.
 */
package fm.icelink;

/**
 * DONT-FRAGMENT (RFC 5766) (no value).
 */
class STUNDontFragmentAttribute extends STUNAttribute
{
	public STUNDontFragmentAttribute()
	{
	}

	public int getTypeValue()
	{
		return DontFragmentType;
	}

	byte[] getValueBytes()
	{
		return new byte[0];
	}
}
