package fm.icelink;

/**
 * An RTCP payload-specific feedback packet carrying a slice loss indication (SLI, RFC 4585 section 6.3.2), FMT 2; its FCI is kept as it is.
 */
public class RTCPSliPacket extends RTCPPsPacket
{
    public RTCPSliPacket()
    {
        super(RTCPSliPacket.getFeedbackMessageTypeByte());
    }

    /**
     * Returns the feedback message type byte for this packet, 2.
     */
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)2;
    }

    protected void deserializeFCI()
    {
    }

    protected void serializeFCI()
    {
    }
}
