/*
 * Holds an error code and a reason phrase and converts them to and from the ERROR-CODE value
 * layout.
 */
package fm.icelink;

/**
 * ERROR-CODE: class (hundreds) and number, then a UTF-8 reason phrase.
 */
class STUNErrorCodeAttribute extends STUNAttribute
{
	private int _code;
	private String _reason;

	public STUNErrorCodeAttribute(int code, String reason)
	{
		_code = code;
		_reason = reason;
	}

	public int getCode()
	{
		return _code;
	}

	public String getReason()
	{
		return _reason;
	}

	public int getTypeValue()
	{
		return ErrorCodeType;
	}

	byte[] getValueBytes() throws Exception
	{
		byte[] reason = _reason == null ? new byte[0] : _reason.getBytes("UTF-8");
		byte[] value = new byte[4 + reason.length];
		// The code is split into class and number: 437 puts class 4 in byte 2 and number 37 in
		// byte 3. The first two bytes stay zero.
		value[2] = (byte)((_code / 100) & 0x07);
		value[3] = (byte)(_code % 100);
		System.arraycopy(reason, 0, value, 4, reason.length);
		return value;
	}

	static STUNErrorCodeAttribute fromValue(byte[] value) throws Exception
	{
		int code = (value[2] & 0x07) * 100 + (value[3] & 0xFF);
		// The reason is everything after byte 4; a value shorter than four bytes throws.
		return new STUNErrorCodeAttribute(code, new String(value, 4, value.length - 4, "UTF-8"));
	}
}
