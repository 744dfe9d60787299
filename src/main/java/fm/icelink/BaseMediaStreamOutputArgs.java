package fm.icelink;

/**
 * Base class for the result arguments of an operation run by an ICE media stream.
 */
public abstract class BaseMediaStreamOutputArgs extends fm.Dynamic
{
    private ICEMediaStream _mediaStream;

    /**
     * Gets the media stream that ran the operation.
     */
    ICEMediaStream getMediaStream()
    {
        return _mediaStream;
    }

    void setMediaStream(ICEMediaStream value)
    {
        _mediaStream = value;
    }
}
