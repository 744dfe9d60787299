/*
 * Lists the four STUN message classes with the two-bit values that encodeType packs into the type
 * field; getByAssignedValue maps a value back and returns null when none matches.
 */
package fm.icelink;

/**
 * The class of a STUN message (RFC 5389 section 6).
 */
enum STUNMessageType
{
	Request(0),
	Indication(1),
	SuccessResponse(2),
	ErrorResponse(3);

	private final int value;

	private STUNMessageType(int value)
	{
		this.value = value;
	}

	public int getAssignedValue()
	{
		return value;
	}

	public static STUNMessageType getByAssignedValue(int value)
	{
		for (STUNMessageType type : values())
		{
			if (type.value == value)
			{
				return type;
			}
		}
		return null;
	}
}
