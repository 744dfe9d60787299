/*
 * Holds a STUN username string, which Server.authenticate looks up among its users, and encodes it
 * as UTF-8.
 */
package fm.icelink;

class STUNUsernameAttribute extends STUNAttribute
{
	private String _value;

	public STUNUsernameAttribute(String value)
	{
		_value = value;
	}

	public String getValue()
	{
		return _value;
	}

	public int getTypeValue()
	{
		return UsernameType;
	}

	byte[] getValueBytes() throws Exception
	{
		// A null value encodes as an empty attribute value instead of failing.
		return _value == null ? new byte[0] : _value.getBytes("UTF-8");
	}

	@Override
	public String toString()
	{
		return _value;
	}
}
