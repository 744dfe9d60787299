package fm.icelink;

/**
 * An SDP attribute line (RFC 4566 section 5.13), "a=name" or "a=name:value".
 * Attributes this library knows are parsed into their own subclasses; any other
 * attribute is kept as a plain SDPAttribute so that it survives a parse/write round trip.
 */
public class SDPAttribute
{
    private String _name;
    private String _value;

    /**
     * Creates an attribute with a name and an optional value (null for a flag attribute).
     */
    public SDPAttribute(String name, String value)
    {
        _name = name;
        _value = value;
    }

    /**
     * Gets the attribute name (the part before the colon).
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets the attribute value (the part after the colon), or null for a flag attribute.
     */
    public String getValue()
    {
        return _value;
    }

    /**
     * Writes the attribute without its "a=" prefix, e.g. "rtpmap:0 PCMU/8000".
     */
    public String toString()
    {
        String value = getValue();
        if (value == null)
        {
            return getName();
        }
        return getName() + ":" + value;
    }

    /**
     * Parses an attribute, with or without its "a=" prefix.
     */
    public static SDPAttribute parse(String s) throws Exception
    {
        if (s == null)
        {
            throw new Exception("SDP attribute cannot be null.");
        }
        s = s.trim();
        if (s.startsWith("a="))
        {
            s = s.substring(2);
        }
        String name;
        String value;
        int colon = s.indexOf(':');
        if (colon < 0)
        {
            name = s;
            value = null;
        }
        else
        {
            name = s.substring(0, colon);
            value = s.substring(colon + 1);
        }

        if (name.equals("candidate")) return SDPCandidateAttribute.fromValue(value);
        if (name.equals("crypto")) return SDPCryptoAttribute.fromValue(value);
        if (name.equals("fingerprint")) return SDPFingerprintAttribute.fromValue(value);
        if (name.equals("fmtp")) return SDPFormatParametersAttribute.fromValue(value);
        if (name.equals("ice-ufrag")) return new SDPIceUfragAttribute(value);
        if (name.equals("ice-pwd")) return new SDPIcePasswordAttribute(value);
        if (name.equals("inactive")) return new SDPInactiveAttribute();
        if (name.equals("recvonly")) return new SDPReceiveOnlyAttribute();
        if (name.equals("sendonly")) return new SDPSendOnlyAttribute();
        if (name.equals("sendrecv")) return new SDPSendReceiveAttribute();
        if (name.equals("rtcp")) return SDPRtcpAttribute.fromValue(value);
        if (name.equals("rtcp-fb")) return SDPRtcpFeedbackAttribute.fromValue(value);
        if (name.equals("rtcp-mux")) return new SDPRtcpMuxAttribute();
        if (name.equals("rtpmap")) return SDPRtpMapAttribute.fromValue(value);
        if (name.equals("sctpmap")) return SDPSctpMapAttribute.fromValue(value);
        if (name.equals("sctp-port")) return new SDPSctpPortAttribute(Integer.parseInt(value.trim()));
        if (name.equals("max-message-size")) return new SDPSctpMaxMessageSizeAttribute(Long.parseLong(value.trim()));
        if (name.equals("setup")) return new SDPSetupAttribute(value.trim());
        if (name.equals("ssrc")) return SDPSsrcAttribute.fromValue(value);
        return new SDPAttribute(name, value);
    }

    static String[] splitWhitespace(String value)
    {
        return value.trim().split("\\s+");
    }
}
