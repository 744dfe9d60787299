/*
 * Holds one ssrc line: the source number, a source-level attribute name and an optional value. It
 * parses these from "id name[:value]" text and renders them back to the same form.
 */
package fm.icelink;

/**
 * The source-specific attribute (RFC 5576 section 4.1): "ssrc:ssrc-id attribute[:value]",
 * e.g. "ssrc:12345 cname:abc".
 */
public class SDPSsrcAttribute extends SDPAttribute
{
    /**
     * Stored as a long, so a source id above the int range, up to the unsigned 32-bit maximum,
     * still fits.
     */
    private long _synchronizationSource;
    private String _attributeName;
    private String _attributeValue;

    public SDPSsrcAttribute(long synchronizationSource, String attributeName, String attributeValue)
    {
        super("ssrc", null);
        _synchronizationSource = synchronizationSource;
        _attributeName = attributeName;
        _attributeValue = attributeValue;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    /**
     * Gets the name of the source attribute, e.g. "cname".
     */
    public String getAttributeName()
    {
        return _attributeName;
    }

    /**
     * Gets the value of the source attribute, or null.
     */
    public String getAttributeValue()
    {
        return _attributeValue;
    }

    public String getValue()
    {
        return _synchronizationSource + " " + _attributeName + (_attributeValue == null ? "" : ":" + _attributeValue);
    }

    static SDPSsrcAttribute fromValue(String value) throws Exception
    {
        // Trimming first stops a leading space from being taken as the separator at index 0.
        value = value.trim();
        int space = value.indexOf(' ');
        if (space < 0)
        {
            throw new Exception("Invalid SDP ssrc attribute: " + value);
        }
        // The id must be decimal: "12345 cname:abc" gives 12345, and anything else throws
        // NumberFormatException.
        long ssrc = Long.parseLong(value.substring(0, space));
        String attribute = value.substring(space + 1).trim();
        // Only the first colon splits, so "msid:a:b" gives the name "msid" and the value "a:b".
        int colon = attribute.indexOf(':');
        if (colon < 0)
        {
            // An attribute with no colon, e.g. "12345 label", gets a null value, which getValue
            // then leaves out.
            return new SDPSsrcAttribute(ssrc, attribute, null);
        }
        return new SDPSsrcAttribute(ssrc, attribute.substring(0, colon), attribute.substring(colon + 1));
    }
}
