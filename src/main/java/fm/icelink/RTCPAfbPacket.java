package fm.icelink;

/**
 * An RTCP payload-specific feedback packet carrying application layer feedback (AFB, RFC 4585 section 6.4), FMT 15; its FCI is kept as it is.
 */
public class RTCPAfbPacket extends RTCPPsPacket
{
    public RTCPAfbPacket()
    {
        super(RTCPAfbPacket.getFeedbackMessageTypeByte());
    }

    /**
     * Returns the feedback message type byte for this packet, 15.
     */
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)15;
    }

    protected void deserializeFCI()
    {
    }

    protected void serializeFCI()
    {
    }
}
