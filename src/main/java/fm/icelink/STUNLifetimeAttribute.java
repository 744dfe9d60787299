/*
 * Keeps a lifetime in seconds as an int, narrowing the constructor's long argument by a cast, and
 * encodes it with writeInt.
 */
package fm.icelink;

/**
 * LIFETIME (RFC 5766): seconds until the allocation expires.
 */
class STUNLifetimeAttribute extends STUNAttribute
{
	private int _lifetime;

	public STUNLifetimeAttribute(long lifetime)
	{
		_lifetime = (int)lifetime;
	}

	public int getLifetime()
	{
		return _lifetime;
	}

	public int getTypeValue()
	{
		return LifetimeType;
	}

	byte[] getValueBytes()
	{
		return writeInt(_lifetime);
	}
}
