/*
 * Wraps the NONCE text, which is sent as UTF-8 bytes; a null value is encoded as an empty value,
 * and toString returns the raw text.
 */
package fm.icelink;

class STUNNonceAttribute extends STUNAttribute
{
	private String _value;

	public STUNNonceAttribute(String value)
	{
		_value = value;
	}

	public String getValue()
	{
		return _value;
	}

	public int getTypeValue()
	{
		return NonceType;
	}

	byte[] getValueBytes() throws Exception
	{
		return _value == null ? new byte[0] : _value.getBytes("UTF-8");
	}

	@Override
	public String toString()
	{
		return _value;
	}
}
