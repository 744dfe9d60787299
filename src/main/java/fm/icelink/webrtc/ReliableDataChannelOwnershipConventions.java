package fm.icelink.webrtc;

/** 
 * A class which provides access to the channel ownership conventions.
 */
class ReliableDataChannelOwnershipConventions
{
    public static short _rtcWebDataProtocolConvention = 1;

    public ReliableDataChannelOwnershipConventions()
    {
    }
}
