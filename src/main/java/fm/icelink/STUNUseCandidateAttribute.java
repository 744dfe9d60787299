/*
 * A STUN attribute with no value: its presence alone is the signal, so it encodes as zero bytes.
 */
package fm.icelink;

/**
 * USE-CANDIDATE (RFC 5245) (no value).
 */
class STUNUseCandidateAttribute extends STUNAttribute
{
	public STUNUseCandidateAttribute()
	{
	}

	public int getTypeValue()
	{
		return UseCandidateType;
	}

	byte[] getValueBytes()
	{
		return new byte[0];
	}
}
