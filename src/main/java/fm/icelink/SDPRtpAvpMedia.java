package fm.icelink;

/**
 * An SDP media line for RTP (RFC 3551 RTP/AVP, RFC 3711 RTP/SAVP, RFC 4585 RTP/AVPF, RFC 5124 RTP/SAVPF),
 * whose formats are RTP payload types.
 */
public class SDPRtpAvpMedia extends SDPMedia
{
    private int[] _payloadTypes;

    public SDPRtpAvpMedia(String mediaType, int transportPort, String transportProtocol, int[] payloadTypes)
    {
        super(mediaType, transportPort, transportProtocol, toStrings(payloadTypes));
        _payloadTypes = (payloadTypes == null) ? new int[0] : payloadTypes;
    }

    /**
     * Gets the RTP payload types.
     */
    public int[] getPayloadTypes()
    {
        return _payloadTypes;
    }

    /**
     * Gets the transport protocol for an RTP mode: basic is RTP/AVP, extended (with RTCP feedback) RTP/AVPF;
     * secure streams use the SAVP profiles.
     */
    public static String fromRtpMode(RtpMode rtpMode, boolean secure)
    {
        String profile = (rtpMode == RtpMode.Basic) ? "AVP" : "AVPF";
        return "RTP/" + (secure ? "S" : "") + profile;
    }

    /**
     * Gets the RTP mode of a transport protocol.
     */
    public static RtpMode toRtpMode(String transportProtocol)
    {
        if (transportProtocol != null && transportProtocol.endsWith("AVPF"))
        {
            return RtpMode.Extended;
        }
        return RtpMode.Basic;
    }

    private static String[] toStrings(int[] payloadTypes)
    {
        if (payloadTypes == null)
        {
            return new String[0];
        }
        String[] strings = new String[payloadTypes.length];
        for (int i = 0; i < payloadTypes.length; i++)
        {
            strings[i] = String.valueOf(payloadTypes[i]);
        }
        return strings;
    }
}
