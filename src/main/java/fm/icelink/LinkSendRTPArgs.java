package fm.icelink;

/**
 * Provides data for a send RTP event.
 */
public class LinkSendRTPArgs extends BaseLinkArgs {

    private int _mediaIndex;

    /**
     * Gets the index of the media in the session description responsible for this transmission.
     */
    public int getMediaIndex() {
        return _mediaIndex;
    }

    private Stream _negotiatedStream;

    /**
     * Gets the stream negotiated for this transmission.
     */
    public Stream getNegotiatedStream() {
        return _negotiatedStream;
    }

    private RTPPacket _packet;

    /**
     * Gets the RTP packet being transmitted.
     */
    public RTPPacket getPacket() {
        return _packet;
    }

    private Stream _stream;

    /**
     * Gets the stream for this transmission.
     */
    public Stream getStream() {
        return _stream;
    }

    private StreamFormat _streamFormat;

    /**
     * Gets the stream format negotiated for this transmission.
     */
    public StreamFormat getStreamFormat() {
        return _streamFormat;
    }

    private int _streamIndex;

    /**
     * Gets the index of the stream in the media which is responsible for this transmission.
     */
    public int getStreamIndex() {
        return _streamIndex;
    }

    void setMediaIndex(int value) {
        _mediaIndex = value;
    }

    void setNegotiatedStream(Stream value) {
        _negotiatedStream = value;
    }

    void setPacket(RTPPacket value) {
        _packet = value;
    }

    void setStream(Stream value) {
        _stream = value;
    }

    void setStreamFormat(StreamFormat value) {
        _streamFormat = value;
    }

    void setStreamIndex(int value) {
        _streamIndex = value;
    }
}
