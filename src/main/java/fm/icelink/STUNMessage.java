/*
 * Builds, encodes and parses STUN messages. A message holds a method, a class, a 12-byte
 * transaction ID and at most one attribute per type, in insertion order. getBytes writes the
 * header and the attributes, then appends MESSAGE-INTEGRITY and FINGERPRINT, each computed over
 * what precedes it. The parseBytes overloads check framing for a datagram or a stream buffer;
 * parse then walks the attributes, checks FINGERPRINT, and keeps the bytes MESSAGE-INTEGRITY
 * signed for a later check, while create picks the subclass for the method and class. Attribute
 * access is synchronized on the list, so getBytes encodes a snapshot.
 */
package fm.icelink;

import fm.IntegerHolder;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * A STUN message (RFC 5389 section 6): a 20-byte header (type, length, magic cookie, 96-bit
 * transaction ID) and a list of attributes. MESSAGE-INTEGRITY and FINGERPRINT are always
 * written last, in that order, and computed while encoding.
 */
class STUNMessage
{
	/**
	 * Shared source of the random transaction IDs given to messages that are built without one.
	 */
	private static final SecureRandom _random = new SecureRandom();

	private int _method;
	private STUNMessageType _messageType;
	private byte[] _transactionId;
	/**
	 * Guarded by locking on itself; setAttribute is its only writer, so each type value appears at
	 * most once.
	 */
	private ArrayList<STUNAttribute> _attributes = new ArrayList<STUNAttribute>();

	protected STUNMessage(int method, STUNMessageType messageType)
	{
		this(method, messageType, null);
	}

	protected STUNMessage(int method, STUNMessageType messageType, byte[] transactionId)
	{
		_method = method;
		_messageType = messageType;
		// A null ID means a new outgoing message, so 12 random bytes are drawn; an ID that is
		// passed in, from parse or createResponse, is kept as the same array and not copied.
		if (transactionId == null)
		{
			transactionId = new byte[12];
			_random.nextBytes(transactionId);
		}
		_transactionId = transactionId;
	}

	public int getMethod()
	{
		return _method;
	}

	public STUNMessageType getMessageType()
	{
		return _messageType;
	}

	public byte[] getTransactionId()
	{
		return _transactionId;
	}

	/**
	 * Returns a copy taken under the lock, so callers such as getBytes can iterate while other
	 * threads set attributes.
	 */
	public STUNAttribute[] getAttributes()
	{
		synchronized (_attributes)
		{
			return _attributes.toArray(new STUNAttribute[0]);
		}
	}

	public STUNAttribute getAttribute(int type)
	{
		// Linear search; the first attribute with the type wins, and it is the only one because
		// setAttribute keeps types unique.
		synchronized (_attributes)
		{
			for (STUNAttribute attribute : _attributes)
			{
				if (attribute.getTypeValue() == type)
				{
					return attribute;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the attribute of that type (in place), adds it, or, with null, removes it.
	 */
	public void setAttribute(int type, STUNAttribute value)
	{
		synchronized (_attributes)
		{
			for (int i = 0; i < _attributes.size(); i++)
			{
				// Replacing at index i keeps the attribute's place, so the encoding order does not
				// change.
				if (_attributes.get(i).getTypeValue() == type)
				{
					if (value == null)
					{
						_attributes.remove(i);
					}
					else
					{
						_attributes.set(i, value);
					}
					return;
				}
			}
			// Passing null when no attribute of that type exists does nothing.
			if (value != null)
			{
				_attributes.add(value);
			}
		}
	}

	/**
	 * Each typed accessor casts what getAttribute finds, so it relies on the attribute stored
	 * under that type value being of the matching class; it returns null when the attribute is
	 * absent.
	 */
	public STUNMappedAddressAttribute getMappedAddress() { return (STUNMappedAddressAttribute)getAttribute(STUNAttribute.MappedAddressType); }
	public void setMappedAddress(STUNMappedAddressAttribute value) { setAttribute(STUNAttribute.MappedAddressType, value); }
	public STUNXorMappedAddressAttribute getXorMappedAddress() { return (STUNXorMappedAddressAttribute)getAttribute(STUNAttribute.XorMappedAddressType); }
	public void setXorMappedAddress(STUNXorMappedAddressAttribute value) { setAttribute(STUNAttribute.XorMappedAddressType, value); }
	public STUNXorPeerAddressAttribute getXorPeerAddress() { return (STUNXorPeerAddressAttribute)getAttribute(STUNAttribute.XorPeerAddressType); }
	public void setXorPeerAddress(STUNXorPeerAddressAttribute value) { setAttribute(STUNAttribute.XorPeerAddressType, value); }
	public STUNXorRelayedAddressAttribute getXorRelayedAddress() { return (STUNXorRelayedAddressAttribute)getAttribute(STUNAttribute.XorRelayedAddressType); }
	public void setXorRelayedAddress(STUNXorRelayedAddressAttribute value) { setAttribute(STUNAttribute.XorRelayedAddressType, value); }
	public STUNAlternateServerAttribute getAlternateServer() { return (STUNAlternateServerAttribute)getAttribute(STUNAttribute.AlternateServerType); }
	public void setAlternateServer(STUNAlternateServerAttribute value) { setAttribute(STUNAttribute.AlternateServerType, value); }
	public STUNUsernameAttribute getUsername() { return (STUNUsernameAttribute)getAttribute(STUNAttribute.UsernameType); }
	public void setUsername(STUNUsernameAttribute value) { setAttribute(STUNAttribute.UsernameType, value); }
	public STUNRealmAttribute getRealm() { return (STUNRealmAttribute)getAttribute(STUNAttribute.RealmType); }
	public void setRealm(STUNRealmAttribute value) { setAttribute(STUNAttribute.RealmType, value); }
	public STUNNonceAttribute getNonce() { return (STUNNonceAttribute)getAttribute(STUNAttribute.NonceType); }
	public void setNonce(STUNNonceAttribute value) { setAttribute(STUNAttribute.NonceType, value); }
	public STUNSoftwareAttribute getSoftware() { return (STUNSoftwareAttribute)getAttribute(STUNAttribute.SoftwareType); }
	public void setSoftware(STUNSoftwareAttribute value) { setAttribute(STUNAttribute.SoftwareType, value); }
	public STUNErrorCodeAttribute getErrorCode() { return (STUNErrorCodeAttribute)getAttribute(STUNAttribute.ErrorCodeType); }
	public void setErrorCode(STUNErrorCodeAttribute value) { setAttribute(STUNAttribute.ErrorCodeType, value); }
	public STUNChannelNumberAttribute getChannelNumber() { return (STUNChannelNumberAttribute)getAttribute(STUNAttribute.ChannelNumberType); }
	public void setChannelNumber(STUNChannelNumberAttribute value) { setAttribute(STUNAttribute.ChannelNumberType, value); }
	public STUNLifetimeAttribute getLifetime() { return (STUNLifetimeAttribute)getAttribute(STUNAttribute.LifetimeType); }
	public void setLifetime(STUNLifetimeAttribute value) { setAttribute(STUNAttribute.LifetimeType, value); }
	public STUNDataAttribute getData() { return (STUNDataAttribute)getAttribute(STUNAttribute.DataType); }
	public void setData(STUNDataAttribute value) { setAttribute(STUNAttribute.DataType, value); }
	public STUNRequestedAddressFamilyAttribute getRequestedAddressFamily() { return (STUNRequestedAddressFamilyAttribute)getAttribute(STUNAttribute.RequestedAddressFamilyType); }
	public void setRequestedAddressFamily(STUNRequestedAddressFamilyAttribute value) { setAttribute(STUNAttribute.RequestedAddressFamilyType, value); }
	public STUNEvenPortAttribute getEvenPort() { return (STUNEvenPortAttribute)getAttribute(STUNAttribute.EvenPortType); }
	public void setEvenPort(STUNEvenPortAttribute value) { setAttribute(STUNAttribute.EvenPortType, value); }
	public STUNRequestedTransportAttribute getRequestedTransport() { return (STUNRequestedTransportAttribute)getAttribute(STUNAttribute.RequestedTransportType); }
	public void setRequestedTransport(STUNRequestedTransportAttribute value) { setAttribute(STUNAttribute.RequestedTransportType, value); }
	public STUNDontFragmentAttribute getDontFragment() { return (STUNDontFragmentAttribute)getAttribute(STUNAttribute.DontFragmentType); }
	public void setDontFragment(STUNDontFragmentAttribute value) { setAttribute(STUNAttribute.DontFragmentType, value); }
	public STUNReservationTokenAttribute getReservationToken() { return (STUNReservationTokenAttribute)getAttribute(STUNAttribute.ReservationTokenType); }
	public void setReservationToken(STUNReservationTokenAttribute value) { setAttribute(STUNAttribute.ReservationTokenType, value); }
	public STUNPriorityAttribute getPriority() { return (STUNPriorityAttribute)getAttribute(STUNAttribute.PriorityType); }
	public void setPriority(STUNPriorityAttribute value) { setAttribute(STUNAttribute.PriorityType, value); }
	public STUNUseCandidateAttribute getUseCandidate() { return (STUNUseCandidateAttribute)getAttribute(STUNAttribute.UseCandidateType); }
	public void setUseCandidate(STUNUseCandidateAttribute value) { setAttribute(STUNAttribute.UseCandidateType, value); }
	public STUNConnectionIdAttribute getConnectionId() { return (STUNConnectionIdAttribute)getAttribute(STUNAttribute.ConnectionIdType); }
	public void setConnectionId(STUNConnectionIdAttribute value) { setAttribute(STUNAttribute.ConnectionIdType, value); }
	public STUNIceControlledAttribute getIceControlled() { return (STUNIceControlledAttribute)getAttribute(STUNAttribute.IceControlledType); }
	public void setIceControlled(STUNIceControlledAttribute value) { setAttribute(STUNAttribute.IceControlledType, value); }
	public STUNIceControllingAttribute getIceControlling() { return (STUNIceControllingAttribute)getAttribute(STUNAttribute.IceControllingType); }
	public void setIceControlling(STUNIceControllingAttribute value) { setAttribute(STUNAttribute.IceControllingType, value); }
	public STUNMessageIntegrityAttribute getMessageIntegrity() { return (STUNMessageIntegrityAttribute)getAttribute(STUNAttribute.MessageIntegrityType); }
	public void setMessageIntegrity(STUNMessageIntegrityAttribute value) { setAttribute(STUNAttribute.MessageIntegrityType, value); }
	public STUNFingerprintAttribute getFingerprint() { return (STUNFingerprintAttribute)getAttribute(STUNAttribute.FingerprintType); }
	public void setFingerprint(STUNFingerprintAttribute value) { setAttribute(STUNAttribute.FingerprintType, value); }

	/**
	 * The 14-bit method and 2-bit class interleaved as in RFC 5389 figure 3.
	 */
	static int encodeType(int method, STUNMessageType messageType)
	{
		int c = messageType.getAssignedValue();
		// Method bits 0-3 stay in place, bits 4-6 move up one and bits 7-11 move up two, which
		// frees bits 4 and 8 for the class. Example: a Binding (0x001) success response, class 2,
		// gives 0x001 | (2 & 0x2) << 7 = 0x0101; an Allocate request gives 0x0003.
		return (method & 0x000F) | ((method & 0x0070) << 1) | ((method & 0x0F80) << 2) | ((c & 0x1) << 4) | ((c & 0x2) << 7);
	}

	static int decodeMethod(int type)
	{
		// Undoes encodeType by masking out class bits 4 and 8 and shifting the method groups back
		// down; 0x0101 gives 1.
		return (type & 0x000F) | ((type & 0x00E0) >> 1) | ((type & 0x3E00) >> 2);
	}

	static STUNMessageType decodeClass(int type)
	{
		// Takes bit 4 as the low class bit and bit 8 as the high one; 0x0111 gives 3,
		// ErrorResponse. All four values map to a class, so the lookup never returns null.
		return STUNMessageType.getByAssignedValue(((type >> 4) & 0x1) | ((type >> 7) & 0x2));
	}

	private static void writeAttribute(ByteArrayOutputStream out, int type, byte[] value)
	{
		// The length field holds the unpadded value length, and zero bytes pad the value to a
		// 4-byte boundary; a 5-byte value gets 3 padding bytes.
		byte[] header = new byte[4];
		STUN.writeShort(header, 0, type);
		STUN.writeShort(header, 2, value.length);
		out.write(header, 0, 4);
		out.write(value, 0, value.length);
		int padding = (4 - (value.length % 4)) % 4;
		out.write(new byte[padding], 0, padding);
	}

	/**
	 * Encodes the message, computing MESSAGE-INTEGRITY and FINGERPRINT when they are set.
	 */
	public byte[] getBytes() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length field at offset 2 stays zero for now and is filled in once all attributes
		// have been written.
		byte[] header = new byte[20];
		STUN.writeShort(header, 0, encodeType(_method, _messageType));
		STUN.writeInt(header, 4, STUN.MagicCookie);
		System.arraycopy(_transactionId, 0, header, 8, 12);
		out.write(header, 0, 20);

		STUNMessageIntegrityAttribute integrity = null;
		STUNFingerprintAttribute fingerprint = null;
		// MESSAGE-INTEGRITY and FINGERPRINT are held back wherever they sit in the list, so they
		// are always encoded last.
		for (STUNAttribute attribute : getAttributes())
		{
			if (attribute instanceof STUNMessageIntegrityAttribute)
			{
				integrity = (STUNMessageIntegrityAttribute)attribute;
			}
			else if (attribute instanceof STUNFingerprintAttribute)
			{
				fingerprint = (STUNFingerprintAttribute)attribute;
			}
			else
			{
				// Address attributes are given the transaction ID, which their encoding takes as
				// input.
				byte[] value = (attribute instanceof STUNAddressAttribute) ? ((STUNAddressAttribute)attribute).getValueBytes(_transactionId) : attribute.getValueBytes();
				writeAttribute(out, attribute.getTypeValue(), value);
			}
		}

		// toByteArray returns a copy, so the length fields patched into bytes below only affect
		// the data being hashed; the stream's own header keeps a length of zero until the final
		// patch.
		byte[] bytes = out.toByteArray();
		if (integrity != null)
		{
			// The HMAC is taken with the header length already counting the 24-byte
			// MESSAGE-INTEGRITY (4-byte header plus 20-byte value). Example: 36 bytes of
			// attributes give bytes.length 56 and a length of 56 - 20 + 24 = 60.
			STUN.writeShort(bytes, 2, bytes.length - 20 + 24);
			byte[] key = integrity.getKey();
			// When there is no key, the stored HMAC, or 20 zero bytes, is written instead of a
			// computed one.
			byte[] hmac = key != null ? STUNMessageIntegrityAttribute.computeHmac(key, bytes, 0, bytes.length) : integrity.getValueBytes();
			writeAttribute(out, STUNAttribute.MessageIntegrityType, hmac);
			bytes = out.toByteArray();
		}
		if (fingerprint != null)
		{
			// The CRC covers everything written so far, MESSAGE-INTEGRITY included, with the
			// length counting the 8-byte FINGERPRINT; continuing the example, 80 bytes give a
			// length of 68.
			STUN.writeShort(bytes, 2, bytes.length - 20 + 8);
			long crc = STUNFingerprintAttribute.compute(bytes, 0, bytes.length);
			writeAttribute(out, STUNAttribute.FingerprintType, STUNAttribute.writeInt(crc));
			bytes = out.toByteArray();
		}
		// Sets the real length of the finished message. It equals the values used for the HMAC and
		// the CRC, since each of those already counted the attributes appended after it; in the
		// example, 88 - 20 = 68.
		STUN.writeShort(bytes, 2, bytes.length - 20);
		return bytes;
	}

	/**
	 * Parses one whole datagram as a STUN message. Returns null when the bytes are not STUN (no
	 * STUN header, a length that does not match, or a FINGERPRINT that does not match), so
	 * callers can tell STUN from other traffic on the same socket (RFC 5389 section 8).
	 */
	public static STUNMessage parseBytes(byte[] buffer) throws Exception
	{
		// A null buffer is passed on with a length of 0 rather than being dereferenced.
		if (!STUN.isStun(buffer, 0, buffer == null ? 0 : buffer.length))
		{
			return null;
		}
		int length = STUN.readShort(buffer, 2);
		// The declared length must cover the rest of the datagram exactly and be a multiple of 4;
		// a 28-byte datagram needs a length of 8.
		if (20 + length != buffer.length || (length & 0x3) != 0)
		{
			return null;
		}
		try
		{
			// Every exception from parse, an attribute overrunning the end included, is turned
			// into a null return.
			return parse(buffer, 0, 20 + length);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Parses the first STUN message of a stream buffer. Returns null when the buffer does not yet
	 * hold a whole message; otherwise bytesRead tells how many bytes it used.
	 */
	public static STUNMessage parseBytes(byte[] buffer, IntegerHolder bytesRead) throws Exception
	{
		// Reset first, so that a null return or a thrown exception leaves bytesRead at 0, meaning
		// no bytes were used.
		bytesRead.setValue(0);
		if (buffer == null || buffer.length < 20)
		{
			return null;
		}
		// Unlike the datagram overload, bytes that are not STUN throw, so a null return here only
		// ever means more bytes are needed.
		if (!STUN.isStun(buffer, 0, buffer.length))
		{
			throw new Exception("Not a STUN message.");
		}
		// The whole message size comes from the header: a length of 8 needs 28 bytes, and any
		// bytes after that belong to the next message.
		int total = 20 + STUN.readShort(buffer, 2);
		if (buffer.length < total)
		{
			return null;
		}
		STUNMessage message = parse(buffer, 0, total);
		bytesRead.setValue(total);
		return message;
	}

	private static STUNMessage parse(byte[] buffer, int offset, int total) throws Exception
	{
		// Checked here as well because the stream overload does not check the alignment of the
		// length.
		if ((STUN.readShort(buffer, offset + 2) & 0x3) != 0)
		{
			throw new Exception("STUN message length is not a multiple of 4.");
		}
		// Works on its own copy of exactly total bytes, so the slices taken for FINGERPRINT and
		// MESSAGE-INTEGRITY never reach past this message.
		byte[] message = new byte[total];
		System.arraycopy(buffer, offset, message, 0, total);

		int type = STUN.readShort(message, 0);
		byte[] transactionId = new byte[12];
		System.arraycopy(message, 8, transactionId, 0, 12);
		STUNMessage result = create(decodeMethod(type), decodeClass(type), transactionId);

		// Once this is set, attributes other than FINGERPRINT are stepped over and not kept.
		boolean afterIntegrity = false;
		int position = 20;
		// Stops when fewer than 4 bytes remain for an attribute header.
		while (position + 4 <= total)
		{
			int attributeType = STUN.readShort(message, position);
			int attributeLength = STUN.readShort(message, position + 2);
			int valueStart = position + 4;
			// Only the value is checked against total; if the padding after it would pass the end,
			// the loop simply ends.
			if (valueStart + attributeLength > total)
			{
				throw new Exception("STUN attribute runs past the end of the message.");
			}
			byte[] value = new byte[attributeLength];
			System.arraycopy(message, valueStart, value, 0, attributeLength);

			if (attributeType == STUNAttribute.FingerprintType)
			{
				// The CRC is recomputed over the bytes before this attribute, with the header
				// length rewritten to end just after the 8-byte FINGERPRINT, the same way getBytes
				// did it; with FINGERPRINT at position 80 the length becomes 68.
				byte[] covered = new byte[position];
				System.arraycopy(message, 0, covered, 0, position);
				STUN.writeShort(covered, 2, position - 20 + 8);
				long expected = STUNFingerprintAttribute.compute(covered, 0, covered.length);
				long actual = STUN.readInt(value, 0) & 0xFFFFFFFFL;
				if (expected != actual)
				{
					throw new Exception("STUN fingerprint does not match.");
				}
				result.setFingerprint(new STUNFingerprintAttribute(actual));
				// Parsing stops at FINGERPRINT, so any bytes after it are ignored.
				break;
			}
			if (attributeType == STUNAttribute.MessageIntegrityType)
			{
				// Keeps the bytes the sender signed, with the length rewritten to end after a
				// 24-byte MESSAGE-INTEGRITY, so isValid can recompute the HMAC once the key is
				// known; at position 56 the length becomes 60.
				byte[] signed = new byte[position];
				System.arraycopy(message, 0, signed, 0, position);
				STUN.writeShort(signed, 2, position - 20 + 24);
				result.setMessageIntegrity(new STUNMessageIntegrityAttribute(value, signed));
				// only FINGERPRINT may follow MESSAGE-INTEGRITY (RFC 5389 section 15.4)
				afterIntegrity = true;
			}
			else if (!afterIntegrity)
			{
				// Types for which STUNAttribute.parse returns null are dropped, and for a repeated
				// type only the first occurrence is kept.
				STUNAttribute attribute = STUNAttribute.parse(attributeType, value, transactionId);
				if (attribute != null && result.getAttribute(attributeType) == null)
				{
					result.setAttribute(attributeType, attribute);
				}
			}
			// Moves past the value and its padding; a 5-byte value at position 20 puts the next
			// attribute at 32.
			position = valueStart + attributeLength + ((4 - (attributeLength % 4)) % 4);
		}
		return result;
	}

	private static STUNMessage create(int method, STUNMessageType messageType, byte[] transactionId)
	{
		// Maps the method and class to a subclass; combinations without one, such as Allocate
		// responses or a Binding indication, fall back to a plain STUNMessage.
		boolean request = messageType == STUNMessageType.Request;
		boolean success = messageType == STUNMessageType.SuccessResponse;
		switch (method)
		{
			case STUNMethod.Binding:
				if (request)
				{
					return new STUNBindingRequest(transactionId);
				}
				if (messageType != STUNMessageType.Indication)
				{
					// Success and error responses both use STUNBindingResponse and are told apart
					// by the flag.
					return new STUNBindingResponse(transactionId, success);
				}
				break;
			case STUNMethod.Allocate:
				if (request)
				{
					return new STUNAllocateRequest(transactionId);
				}
				break;
			case STUNMethod.Refresh:
				if (request)
				{
					return new STUNRefreshRequest(transactionId);
				}
				break;
			case STUNMethod.CreatePermission:
				if (request)
				{
					return new STUNCreatePermissionRequest(transactionId);
				}
				break;
			case STUNMethod.Send:
				if (messageType == STUNMessageType.Indication)
				{
					return new STUNSendIndication(transactionId);
				}
				break;
			case STUNMethod.Data:
				if (messageType == STUNMessageType.Indication)
				{
					return new STUNDataIndication(transactionId);
				}
				break;
			case STUNMethod.Connect:
				if (request)
				{
					return new STUNConnectRequest(transactionId);
				}
				// Every class other than Request, an indication included, becomes a response, as
				// it does for ConnectionBind below, and success is true only for SuccessResponse.
				return new STUNConnectResponse(transactionId, success);
			case STUNMethod.ConnectionBind:
				if (request)
				{
					return new STUNConnectionBindRequest(transactionId);
				}
				return new STUNConnectionBindResponse(transactionId, success);
		}
		return new STUNMessage(method, messageType, transactionId);
	}

	/**
	 * Creates a response of the given class for a request: same method and transaction ID.
	 */
	static STUNMessage createResponse(STUNMessage request, boolean success)
	{
		// Reusing the request's transaction ID lets the requester match the response to its
		// request.
		return create(request.getMethod(), success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, request.getTransactionId());
	}

	@Override
	public String toString()
	{
		// Shows the runtime subclass name and the class, such as STUNBindingRequest (Request).
		return getClass().getSimpleName() + " (" + _messageType + ")";
	}
}
