package fm.icelink;

/**
 * The "rtcp-mux" flag attribute: RTP and RTCP share one transport (RFC 5761).
 */
public class SDPRtcpMuxAttribute extends SDPAttribute
{
    public SDPRtcpMuxAttribute()
    {
        super("rtcp-mux", null);
    }
}
