package fm.icelink;

/**
 * Represents an unknown RTCP packet.
 */
public class RTCPUnknownPacket extends RTCPPacket
{
	@Override
	protected void serialize()
    {
        //nop
    }

	@Override
	protected void deserialize()
    {
        //nop
    }
}
