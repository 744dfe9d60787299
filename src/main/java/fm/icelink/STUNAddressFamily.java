package fm.icelink;

/**
 * Address family numbers used by STUN address attributes and REQUESTED-ADDRESS-FAMILY.
 */
class STUNAddressFamily
{
	public static byte getIPv4()
	{
		return 0x01;
	}

	public static byte getIPv6()
	{
		return 0x02;
	}
}
