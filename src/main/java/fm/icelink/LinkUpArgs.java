package fm.icelink;

/**
 * Arguments for a link up event.
 */
public class LinkUpArgs extends BaseLinkArgs
{
    private Stream[] _negotiatedStreams;

    /**
     * Gets: The streams negotiated with the peer.
     */
    public Stream[] getNegotiatedStreams()
    {
        return _negotiatedStreams;
    }

    /**
     * Sets: The streams negotiated with the peer.
     */
    public void setNegotiatedStreams(Stream[] value)
    {
        _negotiatedStreams = value;
    }
}
