/*
 * Models an RTP packet and converts it to and from bytes in network order. parseBytes checks the
 * version and each length before reading, strips padding, and returns null on anything malformed.
 * getBytes rebuilds the header from the fields, caps CSRCs at 15 and pads extension data to whole
 * 32-bit words. Setters mask values to their header widths, and the static read and write helpers
 * are shared with the RTCP classes in the package.
 */
package fm.icelink;

/**
 * An RTP packet (RFC 3550 section 5.1): a 12-byte fixed header, contributing sources,
 * an optional header extension, the payload and optional padding.
 */
public class RTPPacket
{
    private boolean _padding;
    /**
     * Set only by parseBytes; it stays 0 for packets built in code.
     */
    private int _paddingLength;
    private boolean _extension;
    private int _extensionProfile;
    /**
     * Null until set or parsed; getBytes writes an extension only when this is non-null and the
     * extension flag is true.
     */
    private byte[] _extensionData;
    private boolean _marker;
    private byte _payloadType;
    private int _sequenceNumber;
    private long _timestamp;
    private long _synchronizationSource;
    private long[] _contributingSources = new long[0];
    private byte[] _payload;

    /**
     * Creates an RTP packet with an empty payload.
     */
    public RTPPacket()
    {
        this(new byte[0]);
    }

    /**
     * Creates an RTP packet around a payload.
     */
    public RTPPacket(byte[] payload)
    {
        // A null payload becomes an empty array, so getBytes can always copy it.
        _payload = (payload == null) ? new byte[0] : payload;
    }

    /**
     * Gets the fixed header length, 12 bytes.
     */
    public static int getHeaderLength()
    {
        return 12;
    }

    public boolean getPadding()
    {
        return _padding;
    }

    public void setPadding(boolean value)
    {
        _padding = value;
    }

    /**
     * Gets the number of padding bytes that were at the end of the parsed packet.
     */
    public int getPaddingLength()
    {
        return _paddingLength;
    }

    public boolean getExtension()
    {
        return _extension;
    }

    public void setExtension(boolean value)
    {
        _extension = value;
    }

    /**
     * Gets the profile-defined 16 bits of the header extension.
     */
    public int getExtensionProfile()
    {
        return _extensionProfile;
    }

    public void setExtensionProfile(int value)
    {
        _extensionProfile = value;
    }

    /**
     * Gets the header extension data (a multiple of 4 bytes).
     */
    public byte[] getExtensionData()
    {
        return _extensionData;
    }

    public void setExtensionData(byte[] value)
    {
        _extensionData = value;
        // Passing null also clears the extension flag.
        _extension = (value != null);
    }

    public boolean getMarker()
    {
        return _marker;
    }

    public void setMarker(boolean value)
    {
        _marker = value;
    }

    public byte getPayloadType()
    {
        return _payloadType;
    }

    public void setPayloadType(byte value)
    {
        // The payload type has 7 bits, so 0xE0 is stored as 0x60.
        _payloadType = (byte)(value & 0x7F);
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int value)
    {
        // Masked to 16 bits, so 65536 becomes 0 and -1 becomes 65535.
        _sequenceNumber = value & 0xFFFF;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setTimestamp(long value)
    {
        _timestamp = value & 0xFFFFFFFFL;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value & 0xFFFFFFFFL;
    }

    public long[] getContributingSources()
    {
        return _contributingSources;
    }

    public void setContributingSources(long[] value)
    {
        _contributingSources = (value == null) ? new long[0] : value;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = (value == null) ? new byte[0] : value;
    }

    /**
     * Gets the signed distance from one sequence number to the next, allowing for the 16-bit wrap.
     */
    public static int getSequenceNumberDelta(int sequenceNumber, int lastSequenceNumber)
    {
        // Example: 2 after 65534 gives (2 - 65534) & 0xFFFF = 4. The reverse, 65534 after 2, gives
        // 65532, which is at least 0x8000 and becomes -4.
        int delta = (sequenceNumber - lastSequenceNumber) & 0xFFFF;
        if (delta >= 0x8000)
        {
            delta -= 0x10000;
        }
        return delta;
    }

    /**
     * Serializes the packet. Padding is not written back, since the payload no longer holds it.
     */
    public byte[] getBytes()
    {
        return RTPPacket.getBytes(this);
    }

    public static byte[] getBytes(RTPPacket packet)
    {
        // The CSRC count field has 4 bits, so at most 15 sources are written and any beyond that
        // are dropped.
        int csrcCount = Math.min(packet._contributingSources.length, 15);
        boolean extension = packet._extension && packet._extensionData != null;
        // Extension data is rounded up to a multiple of 4, plus a 4-byte extension header, so 6
        // bytes of data take 12.
        int extensionLength = extension ? 4 + ((packet._extensionData.length + 3) / 4) * 4 : 0;
        byte[] bytes = new byte[12 + csrcCount * 4 + extensionLength + packet._payload.length];
        bytes[0] = (byte)(0x80 | (extension ? 0x10 : 0) | csrcCount);
        bytes[1] = (byte)((packet._marker ? 0x80 : 0) | (packet._payloadType & 0x7F));
        writeShort(bytes, 2, packet._sequenceNumber);
        writeInt(bytes, 4, packet._timestamp);
        writeInt(bytes, 8, packet._synchronizationSource);
        int offset = 12;
        for (int i = 0; i < csrcCount; i++)
        {
            writeInt(bytes, offset, packet._contributingSources[i]);
            offset += 4;
        }
        if (extension)
        {
            writeShort(bytes, offset, packet._extensionProfile);
            // The length field counts the 32-bit words after the 4-byte extension header, 2 in the
            // 6-byte example; the 2 pad bytes stay 0.
            writeShort(bytes, offset + 2, (extensionLength - 4) / 4);
            System.arraycopy(packet._extensionData, 0, bytes, offset + 4, packet._extensionData.length);
            offset += extensionLength;
        }
        System.arraycopy(packet._payload, 0, bytes, offset, packet._payload.length);
        return bytes;
    }

    /**
     * Parses a packet, or returns null if the bytes are not a valid version 2 RTP packet.
     */
    public static RTPPacket parseBytes(byte[] bytes)
    {
        // The version must be 2 in the top two bits of the first byte, and the 12-byte fixed
        // header must be present.
        if (bytes == null || bytes.length < 12 || ((bytes[0] & 0xC0) >> 6) != 2)
        {
            return null;
        }
        RTPPacket packet = new RTPPacket();
        packet._padding = (bytes[0] & 0x20) != 0;
        packet._extension = (bytes[0] & 0x10) != 0;
        // Up to 15 CSRCs; the check below rejects a count that the buffer cannot hold.
        int csrcCount = bytes[0] & 0x0F;
        packet._marker = (bytes[1] & 0x80) != 0;
        packet._payloadType = (byte)(bytes[1] & 0x7F);
        packet._sequenceNumber = readShort(bytes, 2);
        packet._timestamp = readInt(bytes, 4);
        packet._synchronizationSource = readInt(bytes, 8);
        int offset = 12;
        if (bytes.length < offset + csrcCount * 4)
        {
            return null;
        }
        packet._contributingSources = new long[csrcCount];
        for (int i = 0; i < csrcCount; i++)
        {
            packet._contributingSources[i] = readInt(bytes, offset);
            offset += 4;
        }
        if (packet._extension)
        {
            if (bytes.length < offset + 4)
            {
                return null;
            }
            packet._extensionProfile = readShort(bytes, offset);
            // The length field is in 32-bit words, so 3 means 12 bytes of extension data.
            int length = readShort(bytes, offset + 2) * 4;
            offset += 4;
            if (bytes.length < offset + length)
            {
                return null;
            }
            packet._extensionData = new byte[length];
            System.arraycopy(bytes, offset, packet._extensionData, 0, length);
            offset += length;
        }
        int end = bytes.length;
        if (packet._padding)
        {
            // The last byte gives the padding count, which includes itself. A count of 0, or one
            // reaching into the header, CSRCs or extension, makes the packet invalid. For example,
            // 100 bytes with a 12-byte header and a last byte of 4 leave an 84-byte payload.
            int paddingLength = bytes[bytes.length - 1] & 0xFF;
            if (paddingLength == 0 || end - paddingLength < offset)
            {
                return null;
            }
            packet._paddingLength = paddingLength;
            end -= paddingLength;
        }
        packet._payload = new byte[end - offset];
        System.arraycopy(bytes, offset, packet._payload, 0, packet._payload.length);
        return packet;
    }

    static int readShort(byte[] bytes, int offset)
    {
        // Reads an unsigned big-endian 16-bit value, 0 to 65535.
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    static long readInt(byte[] bytes, int offset)
    {
        // The first byte is widened to long before the 24-bit shift, so values with the top bit
        // set stay positive; FF FF FF FF reads as 4,294,967,295.
        return ((long)(bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    static void writeShort(byte[] bytes, int offset, int value)
    {
        // Writes the low 16 bits big-endian and drops any higher bits.
        bytes[offset] = (byte)(value >> 8);
        bytes[offset + 1] = (byte)value;
    }

    static void writeInt(byte[] bytes, int offset, long value)
    {
        // Writes the low 32 bits big-endian, so -1 becomes FF FF FF FF.
        bytes[offset] = (byte)(value >> 24);
        bytes[offset + 1] = (byte)(value >> 16);
        bytes[offset + 2] = (byte)(value >> 8);
        bytes[offset + 3] = (byte)value;
    }
}
