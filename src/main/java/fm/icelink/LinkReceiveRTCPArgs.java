package fm.icelink;

/**
 * Arguments for a received RTCP event.
 */
public class LinkReceiveRTCPArgs extends BaseLinkArgs
{
    private RTCPPacket[] _packets;
    private Stream _stream;
    private int _streamIndex;
    private int _mediaIndex;
    private Stream _negotiatedStream;

    /**
     * Gets: The RTCP packets received.
     */
    public RTCPPacket[] getPackets()
    {
        return _packets;
    }

    /**
     * Sets: The RTCP packets received.
     */
    public void setPackets(RTCPPacket[] value)
    {
        _packets = value;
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
