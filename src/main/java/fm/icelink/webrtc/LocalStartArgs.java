/*
 * Request to start a local media stream: the base media settings plus the callbacks raised when
 * the devices have started or failed to start.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

public class LocalStartArgs extends BaseMediaArgs
{
    private SingleAction<LocalStartSuccessArgs> _onSuccess;
    public SingleAction<LocalStartSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }
    public void setOnSuccess(SingleAction<LocalStartSuccessArgs> value)
    {
        _onSuccess = value;
    }

    private SingleAction<LocalStartFailureArgs> _onFailure;
    public SingleAction<LocalStartFailureArgs> getOnFailure()
    {
        return _onFailure;
    }
    public void setOnFailure(SingleAction<LocalStartFailureArgs> value)
    {
        _onFailure = value;
    }

    public static String toJson(LocalStartArgs args)
    {
        return Serializer.serializeLocalStartArgs(args);
    }

    public static LocalStartArgs fromJson(String json) throws Exception
    {
        return Serializer.deserializeLocalStartArgs(json);
    }

    public String toJson()
    {
        return LocalStartArgs.toJson(this);
    }
}
