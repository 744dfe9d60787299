/*
 * Holds an rtpmap entry: payload type, encoding name, clock rate and optional encoding parameters.
 * It converts between these fields and the "pt name/rate[/params]" text in both directions.
 */
package fm.icelink;

/**
 * The RTP map attribute (RFC 4566 section 6):
 * "rtpmap:payload-type encoding-name/clock-rate[/encoding-parameters]".
 */
public class SDPRtpMapAttribute extends SDPAttribute
{
    private int _payloadType;
    private String _encodingName;
    private long _clockRate;
    private String _encodingParameters;

    public SDPRtpMapAttribute(int payloadType, String encodingName, long clockRate)
    {
        this(payloadType, encodingName, clockRate, null);
    }

    public SDPRtpMapAttribute(int payloadType, String encodingName, long clockRate, String encodingParameters)
    {
        super("rtpmap", null);
        _payloadType = payloadType;
        _encodingName = encodingName;
        _clockRate = clockRate;
        _encodingParameters = encodingParameters;
    }

    public int getPayloadType()
    {
        return _payloadType;
    }

    public String getEncodingName()
    {
        return _encodingName;
    }

    public long getClockRate()
    {
        return _clockRate;
    }

    public String getEncodingParameters()
    {
        return _encodingParameters;
    }

    public String getValue()
    {
        String value = _payloadType + " " + _encodingName + "/" + _clockRate;
        // Null and empty parameters are both left out. For example, 111 opus/48000 with parameters
        // "2" renders "111 opus/48000/2", and without parameters renders "111 opus/48000".
        if (_encodingParameters != null && _encodingParameters.length() > 0)
        {
            value += "/" + _encodingParameters;
        }
        return value;
    }

    static SDPRtpMapAttribute fromValue(String value) throws Exception
    {
        String[] parts = splitWhitespace(value);
        // Fewer than two parts means there is no encoding, and that is rejected with an exception.
        if (parts.length < 2)
        {
            throw new Exception("Invalid SDP rtpmap attribute: " + value);
        }
        // Splitting on "/" turns "opus/48000/2" into "opus", "48000" and "2".
        String[] encoding = parts[1].split("/");
        // A missing clock rate becomes 0, which getValue then prints as "/0". The third
        // slash-separated field, when present, becomes the encoding parameters.
        return new SDPRtpMapAttribute(Integer.parseInt(parts[0]), encoding[0], encoding.length > 1 ? Long.parseLong(encoding[1]) : 0, encoding.length > 2 ? encoding[2] : null);
    }
}
