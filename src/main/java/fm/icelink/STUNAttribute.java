/*
 * Defines the attribute type numbers and the contract every attribute implements: a type number
 * and unpadded value bytes. parse maps a received type and value to the matching subclass. It
 * hands the message's transaction ID only to the XOR address forms, which need it to unmask.
 * readLong, writeLong and writeInt are big-endian helpers for the 64-bit ICE role values and for
 * 32-bit fields.
 */
package fm.icelink;

/**
 * A STUN attribute: a 16-bit type, a 16-bit length and a value padded to four bytes.
 */
abstract class STUNAttribute
{
	public static final int MappedAddressType = 0x0001;
	public static final int UsernameType = 0x0006;
	public static final int MessageIntegrityType = 0x0008;
	public static final int ErrorCodeType = 0x0009;
	public static final int UnknownAttributesType = 0x000A;
	public static final int ChannelNumberType = 0x000C;
	public static final int LifetimeType = 0x000D;
	public static final int XorPeerAddressType = 0x0012;
	public static final int DataType = 0x0013;
	public static final int RealmType = 0x0014;
	public static final int NonceType = 0x0015;
	public static final int XorRelayedAddressType = 0x0016;
	public static final int RequestedAddressFamilyType = 0x0017;
	public static final int EvenPortType = 0x0018;
	public static final int RequestedTransportType = 0x0019;
	public static final int DontFragmentType = 0x001A;
	public static final int XorMappedAddressType = 0x0020;
	public static final int ReservationTokenType = 0x0022;
	public static final int PriorityType = 0x0024;
	public static final int UseCandidateType = 0x0025;
	public static final int ConnectionIdType = 0x002A;
	/**
	 * Types from 0x8000 upward are comprehension-optional in STUN; those below are
	 * comprehension-required.
	 */
	public static final int SoftwareType = 0x8022;
	public static final int AlternateServerType = 0x8023;
	public static final int FingerprintType = 0x8028;
	public static final int IceControlledType = 0x8029;
	public static final int IceControllingType = 0x802A;

	/**
	 * Gets the attribute type number.
	 */
	public abstract int getTypeValue();

	/**
	 * Gets the value bytes, without padding.
	 */
	abstract byte[] getValueBytes() throws Exception;

	/**
	 * Reads one attribute value; unknown types give null, and the message keeps going.
	 */
	static STUNAttribute parse(int type, byte[] value, byte[] transactionId) throws Exception
	{
		// Fixed-size cases read the value without first checking its length, so a value that is
		// too short throws ArrayIndexOutOfBoundsException instead of returning null.
		switch (type)
		{
			case MappedAddressType:
				return STUNMappedAddressAttribute.fromValue(value);
			case AlternateServerType:
				return STUNAlternateServerAttribute.fromValue(value);
			case XorMappedAddressType:
				// The XOR forms take the transaction ID because an IPv6 address is masked with it
				// after the magic cookie.
				return STUNXorMappedAddressAttribute.fromValue(value, transactionId);
			case XorPeerAddressType:
				return STUNXorPeerAddressAttribute.fromValue(value, transactionId);
			case XorRelayedAddressType:
				return STUNXorRelayedAddressAttribute.fromValue(value, transactionId);
			case UsernameType:
				// Text attributes are decoded from the value bytes as UTF-8.
				return new STUNUsernameAttribute(new String(value, "UTF-8"));
			case RealmType:
				return new STUNRealmAttribute(new String(value, "UTF-8"));
			case NonceType:
				return new STUNNonceAttribute(new String(value, "UTF-8"));
			case SoftwareType:
				return new STUNSoftwareAttribute(new String(value, "UTF-8"));
			case ErrorCodeType:
				return STUNErrorCodeAttribute.fromValue(value);
			case ChannelNumberType:
				return new STUNChannelNumberAttribute(STUN.readShort(value, 0));
			case LifetimeType:
				// The mask keeps the 32-bit field unsigned, so the bytes FF FF FF FF give
				// 4294967295 rather than -1.
				return new STUNLifetimeAttribute(STUN.readInt(value, 0) & 0xFFFFFFFFL);
			case DataType:
				return new STUNDataAttribute(value);
			case RequestedAddressFamilyType:
				return new STUNRequestedAddressFamilyAttribute(value[0]);
			case EvenPortType:
				// Only the top bit of the first byte is read as the flag.
				return new STUNEvenPortAttribute((value[0] & 0x80) != 0);
			case RequestedTransportType:
				return new STUNRequestedTransportAttribute(value[0]);
			case DontFragmentType:
				// Flag attributes ignore their value bytes.
				return new STUNDontFragmentAttribute();
			case ReservationTokenType:
				return new STUNReservationTokenAttribute(value);
			case PriorityType:
				return new STUNPriorityAttribute(STUN.readInt(value, 0) & 0xFFFFFFFFL);
			case UseCandidateType:
				return new STUNUseCandidateAttribute();
			case ConnectionIdType:
				return new STUNConnectionIdAttribute(STUN.readInt(value, 0) & 0xFFFFFFFFL);
			case IceControlledType:
				return new STUNIceControlledAttribute(readLong(value));
			case IceControllingType:
				return new STUNIceControllingAttribute(readLong(value));
			// Unknown types return null so the caller can skip them and carry on.
			default:
				return null;
		}
	}

	/**
	 * Reads the first eight bytes big-endian, e.g. seven zero bytes then 01 give 1; a value
	 * shorter than eight bytes throws.
	 */
	static long readLong(byte[] value)
	{
		long result = 0;
		for (int i = 0; i < 8; i++)
		{
			result = (result << 8) | (value[i] & 0xFF);
		}
		return result;
	}

	static byte[] writeLong(long value)
	{
		byte[] result = new byte[8];
		// Fills from the last byte backward with an unsigned shift, so negative values keep their
		// bit pattern, e.g. -1 gives eight 0xFF bytes.
		for (int i = 7; i >= 0; i--)
		{
			result[i] = (byte)value;
			value >>>= 8;
		}
		return result;
	}

	/**
	 * Narrows to int before writing, so only the low 32 bits remain, e.g. 0x100000002L writes 00
	 * 00 00 02.
	 */
	static byte[] writeInt(long value)
	{
		byte[] result = new byte[4];
		STUN.writeInt(result, 0, (int)value);
		return result;
	}
}
