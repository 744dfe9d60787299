/*
 * Holds the sctpmap port, the SCTP protocol name and an optional stream count. A count of 0 stands
 * for an absent count, both when rendering and when parsing.
 */
package fm.icelink;

/**
 * The SCTP map attribute (draft-ietf-mmusic-sctp-sdp-05): "sctpmap:port protocol [streams]",
 * e.g. "sctpmap:5000 webrtc-datachannel 1024".
 */
public class SDPSctpMapAttribute extends SDPAttribute
{
    private int _port;
    private String _sctpProtocol;
    private int _streams;

    public SDPSctpMapAttribute(int port, String sctpProtocol, int streams)
    {
        super("sctpmap", null);
        _port = port;
        _sctpProtocol = sctpProtocol;
        _streams = streams;
    }

    public int getPort()
    {
        return _port;
    }

    public String getSctpProtocol()
    {
        return _sctpProtocol;
    }

    /**
     * Gets the number of streams, or 0 when none was given.
     */
    public int getStreams()
    {
        return _streams;
    }

    public String getValue()
    {
        // A stream count of 0 or less is left out, so port 5000 with "webrtc-datachannel" and 0
        // streams renders "5000 webrtc-datachannel".
        return _port + " " + _sctpProtocol + (_streams > 0 ? " " + _streams : "");
    }

    static SDPSctpMapAttribute fromValue(String value) throws Exception
    {
        String[] parts = splitWhitespace(value);
        // Port and protocol are required; the stream count may be missing.
        if (parts.length < 2)
        {
            throw new Exception("Invalid SDP sctpmap attribute: " + value);
        }
        // If either number fails to parse, NumberFormatException is thrown.
        return new SDPSctpMapAttribute(Integer.parseInt(parts[0]), parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }
}
