/*
 * Raised when a user media request succeeded: the started local stream, the control that shows
 * its video preview, and the labels of the devices in use.
 */
package fm.icelink.webrtc;

public class GetMediaSuccessArgs extends BaseMediaArgs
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

    private Object _localVideoControl;
    public Object getLocalVideoControl()
    {
        return _localVideoControl;
    }
    public void setLocalVideoControl(Object value)
    {
        _localVideoControl = value;
    }

    private String _audioDeviceLabel;
    public String getAudioDeviceLabel()
    {
        return _audioDeviceLabel;
    }
    public void setAudioDeviceLabel(String value)
    {
        _audioDeviceLabel = value;
    }

    private String _videoDeviceLabel;
    public String getVideoDeviceLabel()
    {
        return _videoDeviceLabel;
    }
    public void setVideoDeviceLabel(String value)
    {
        _videoDeviceLabel = value;
    }
}
