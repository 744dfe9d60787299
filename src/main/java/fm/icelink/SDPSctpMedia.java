package fm.icelink;

/**
 * An SDP media line for SCTP over DTLS (draft-ietf-mmusic-sctp-sdp-05): "m=application port DTLS/SCTP sctp-port".
 */
public class SDPSctpMedia extends SDPMedia
{
    public SDPSctpMedia(String mediaType, int transportPort, String transportProtocol, String format)
    {
        super(mediaType, transportPort, transportProtocol, (format == null) ? new String[0] : new String[] { format });
    }

    /**
     * Gets the transport protocol of SCTP over DTLS, "DTLS/SCTP".
     */
    public static String getDtlsSctpTransportProtocol()
    {
        return "DTLS/SCTP";
    }
}
