package fm.icelink;

/**
 * Arguments for a stream's link init event.
 */
public class StreamLinkInitArgs extends LinkInitArgs
{
    private Stream _stream;
    private int _streamIndex;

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
}
