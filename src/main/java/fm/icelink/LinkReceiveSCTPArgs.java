package fm.icelink;

/**
 * Arguments for a received SCTP message event.
 */
public class LinkReceiveSCTPArgs extends BaseLinkArgs
{
    private SCTPMessage _message;
    private int _channelIndex;
    private Stream _stream;
    private int _streamIndex;
    private int _mediaIndex;
    private Stream _negotiatedStream;

    /**
     * Gets: The SCTP message received.
     */
    public SCTPMessage getMessage()
    {
        return _message;
    }

    /**
     * Sets: The SCTP message received.
     */
    public void setMessage(SCTPMessage value)
    {
        _message = value;
    }

    /**
     * Gets: The SCTP stream (channel) index.
     */
    public int getChannelIndex()
    {
        return _channelIndex;
    }

    /**
     * Sets: The SCTP stream (channel) index.
     */
    public void setChannelIndex(int value)
    {
        _channelIndex = value;
    }

    /**
     * Gets: The local stream.
     */
    public Stream getStream()
    {
        return _stream;
    }

    /**
     * Sets: The local stream.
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
     * Gets: The index of the stream among streams of its type.
     */
    public int getMediaIndex()
    {
        return _mediaIndex;
    }

    /**
     * Sets: The index of the stream among streams of its type.
     */
    public void setMediaIndex(int value)
    {
        _mediaIndex = value;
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
