/*
 * Raised when a local media stream has started its devices: the settings it started with and
 * the stream itself.
 */
package fm.icelink.webrtc;

public class LocalStartSuccessArgs extends BaseMediaArgs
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

    public static String toJson(LocalStartSuccessArgs args)
    {
        return Serializer.serializeLocalStartSuccessArgs(args);
    }

    public static LocalStartSuccessArgs fromJson(String json) throws Exception
    {
        return Serializer.deserializeLocalStartSuccessArgs(json);
    }

    public String toJson()
    {
        return LocalStartSuccessArgs.toJson(this);
    }
}
