package fm.icelink;

/**
 * Arguments for a failed SCTP send.
 */
public class SendSCTPFailureArgs extends BaseLinkArgs
{
    private Stream _stream;
    private int _channelIndex;
    private SCTPMessage _message;
    private Exception _exception;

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
     * Gets: The message.
     */
    public SCTPMessage getMessage()
    {
        return _message;
    }

    /**
     * Sets: The message.
     */
    public void setMessage(SCTPMessage value)
    {
        _message = value;
    }

    /**
     * Gets: The error.
     */
    public Exception getException()
    {
        return _exception;
    }

    /**
     * Sets: The error.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }
}
