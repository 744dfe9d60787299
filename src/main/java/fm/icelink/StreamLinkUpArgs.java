package fm.icelink;

/**
 * Arguments for a stream's link up event.
 */
public class StreamLinkUpArgs extends LinkUpArgs
{
    private Stream _stream;
    private int _streamIndex;
    private Stream _negotiatedStream;

    /**
     * Gets: The stream.
     */
    public Stream getStream()
    {
        return _stream;
    }

    /**
     * Sets: The stream.
     */
    public void setStream(Stream value)
    {
        _stream = value;
    }

    /**
     * Gets: The index of the stream in the link.
     */
    public int getStreamIndex()
    {
        return _streamIndex;
    }

    /**
     * Sets: The index of the stream in the link.
     */
    public void setStreamIndex(int value)
    {
        _streamIndex = value;
    }

    /**
     * Gets: The stream as negotiated with the peer.
     */
    public Stream getNegotiatedStream()
    {
        return _negotiatedStream;
    }

    /**
     * Sets: The stream as negotiated with the peer.
     */
    public void setNegotiatedStream(Stream value)
    {
        _negotiatedStream = value;
    }
}
