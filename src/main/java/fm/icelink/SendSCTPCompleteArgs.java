package fm.icelink;

/**
 * Arguments for the completion of an SCTP send.
 */
public class SendSCTPCompleteArgs extends BaseLinkArgs
{
    private Stream _stream;
    private int _channelIndex;
    private SCTPMessage _message;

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
     * Gets: The message sent.
     */
    public SCTPMessage getMessage()
    {
        return _message;
    }

    /**
     * Sets: The message sent.
     */
    public void setMessage(SCTPMessage value)
    {
        _message = value;
    }
}
