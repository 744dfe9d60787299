/*
 * Keeps the rtcp-fb payload type as text so that the wildcard "*" survives a parse and a
 * re-render. It is converted to a number only when read through the int getter.
 */
package fm.icelink;

/**
 * The RTCP feedback capability attribute (RFC 4585 section 4.2):
 * "rtcp-fb:payload-type type [subtype]", e.g. "rtcp-fb:100 nack pli".
 */
public class SDPRtcpFeedbackAttribute extends SDPAttribute
{
    /**
     * Kept as a string because the value may be "*", which has no integer form.
     */
    private String _payloadType;
    private String _type;
    private String _subType;

    public SDPRtcpFeedbackAttribute(int payloadType, String type)
    {
        this(payloadType, type, null);
    }

    public SDPRtcpFeedbackAttribute(int payloadType, String type, String subType)
    {
        this(String.valueOf(payloadType), type, subType);
    }

    SDPRtcpFeedbackAttribute(String payloadType, String type, String subType)
    {
        super("rtcp-fb", null);
        _payloadType = payloadType;
        _type = type;
        _subType = subType;
    }

    /**
     * Gets the payload type, or -1 for the wildcard "*".
     */
    public int getPayloadType()
    {
        // "*" maps to -1; any other non-numeric text throws NumberFormatException.
        return _payloadType.equals("*") ? -1 : Integer.parseInt(_payloadType);
    }

    public String getType()
    {
        return _type;
    }

    public String getSubType()
    {
        return _subType;
    }

    public String getValue()
    {
        // The subtype is added only when present, so "100 nack" and "100 nack pli" both render
        // back unchanged.
        return _payloadType + " " + _type + (_subType == null ? "" : " " + _subType);
    }

    static SDPRtcpFeedbackAttribute fromValue(String value)
    {
        String[] parts = splitWhitespace(value);
        // A value holding only the payload type gets an empty type rather than null, so getValue
        // still prints it, followed by a space.
        return new SDPRtcpFeedbackAttribute(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : null);
    }
}
