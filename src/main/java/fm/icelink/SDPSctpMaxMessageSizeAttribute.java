/*
 * Wraps a single long message-size limit and renders it in decimal as the attribute value, e.g.
 * 65536 gives "65536".
 */
package fm.icelink;

/**
 * The SCTP maximum message size attribute (RFC 8841 section 6): "max-message-size:size".
 */
public class SDPSctpMaxMessageSizeAttribute extends SDPAttribute
{
    private long _maxMessageSize;

    public SDPSctpMaxMessageSizeAttribute(long maxMessageSize)
    {
        super("max-message-size", null);
        _maxMessageSize = maxMessageSize;
    }

    public long getMaxMessageSize()
    {
        return _maxMessageSize;
    }

    public String getValue()
    {
        return String.valueOf(_maxMessageSize);
    }
}
