package fm.icelink;

/**
 * A user message carried over SCTP (RFC 4960 DATA chunks): the payload, its payload protocol
 * identifier (e.g. 50 DCEP, 51 string, 53 binary per RFC 8831) and whether it may be delivered
 * out of order.
 */
public class SCTPMessage
{
    private byte[] _payload;
    private long _payloadType;
    private boolean _unordered;

    public SCTPMessage(byte[] payload)
    {
        _payload = (payload == null) ? new byte[0] : payload;
    }

    /**
     * Gets the user data.
     */
    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = (value == null) ? new byte[0] : value;
    }

    /**
     * Gets the payload protocol identifier.
     */
    public long getPayloadType()
    {
        return _payloadType;
    }

    public void setPayloadType(long value)
    {
        _payloadType = value;
    }

    /**
     * Gets whether the message may be delivered out of order (the U bit of the DATA chunk).
     */
    public boolean getUnordered()
    {
        return _unordered;
    }

    public void setUnordered(boolean value)
    {
        _unordered = value;
    }
}
