package fm.icelink;

import java.util.ArrayList;

/**
 * One DTLS record (RFC 6347 section 4.1): content type, version, epoch, 48-bit sequence number,
 * length and fragment. A datagram may hold several records; parseMultiple splits them.
 */
public class DTLSMessage
{
    private int _contentType;
    private int _version;
    private int _epoch;
    private long _sequenceNumber;
    private byte[] _fragment;
    private byte[] _raw;

    /**
     * Gets the content type (see DTLSContentType).
     */
    public int getContentType()
    {
        return _contentType;
    }

    /**
     * Gets the protocol version, e.g. 0xFEFF for DTLS 1.0, 0xFEFD for DTLS 1.2.
     */
    public int getVersion()
    {
        return _version;
    }

    public int getEpoch()
    {
        return _epoch;
    }

    public long getSequenceNumber()
    {
        return _sequenceNumber;
    }

    /**
     * Gets the record payload.
     */
    public byte[] getFragment()
    {
        return _fragment;
    }

    /**
     * Gets the whole record, header included.
     */
    public byte[] getRaw()
    {
        return _raw;
    }

    /**
     * Splits a datagram into its records; a truncated record at the end is left out.
     */
    public static DTLSMessage[] parseMultiple(byte[] buffer)
    {
        ArrayList<DTLSMessage> messages = new ArrayList<DTLSMessage>();
        int offset = 0;
        while (buffer != null && offset + 13 <= buffer.length)
        {
            int length = RTPPacket.readShort(buffer, offset + 11);
            if (offset + 13 + length > buffer.length)
            {
                break;
            }
            DTLSMessage message = new DTLSMessage();
            message._contentType = buffer[offset] & 0xFF;
            message._version = RTPPacket.readShort(buffer, offset + 1);
            message._epoch = RTPPacket.readShort(buffer, offset + 3);
            message._sequenceNumber = ((long)RTPPacket.readShort(buffer, offset + 5) << 32) | RTPPacket.readInt(buffer, offset + 7);
            message._fragment = new byte[length];
            System.arraycopy(buffer, offset + 13, message._fragment, 0, length);
            message._raw = new byte[13 + length];
            System.arraycopy(buffer, offset, message._raw, 0, message._raw.length);
            messages.add(message);
            offset += 13 + length;
        }
        return messages.toArray(new DTLSMessage[0]);
    }
}
