/*
 * Raised when a local media stream could not start its devices: the settings it tried, the
 * stream and the exception that stopped it.
 */
package fm.icelink.webrtc;

public class LocalStartFailureArgs extends BaseMediaArgs
{
    private LocalMediaStream _localStream;
    public LocalMediaStream getLocalStream()
    {
        return _localStream;
    }
    public void setLocalStream(LocalMediaStream value)
    {
        _localStream = value;
    }

    private Exception _exception;
    public Exception getException()
    {
        return _exception;
    }
    public void setException(Exception value)
    {
        _exception = value;
    }

    public static String toJson(LocalStartFailureArgs args)
    {
        return Serializer.serializeLocalStartFailureArgs(args);
    }

    public static LocalStartFailureArgs fromJson(String json) throws Exception
    {
        return Serializer.deserializeLocalStartFailureArgs(json);
    }

    public String toJson()
    {
        return LocalStartFailureArgs.toJson(this);
    }
}
