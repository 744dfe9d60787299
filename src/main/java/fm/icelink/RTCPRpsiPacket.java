package fm.icelink;

/**
 * An RTCP payload-specific feedback packet carrying a reference picture selection indication (RPSI, RFC 4585 section 6.3.3), FMT 3; its FCI is kept as it is.
 */
public class RTCPRpsiPacket extends RTCPPsPacket
{
    public RTCPRpsiPacket()
    {
        super(RTCPRpsiPacket.getFeedbackMessageTypeByte());
    }

    /**
     * Returns the feedback message type byte for this packet, 3.
     */
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)3;
    }

    protected void deserializeFCI()
    {
    }

    protected void serializeFCI()
    {
    }
}
