/*
 * Result of a layout calculation: the frame of the local video and one frame per remote video,
 * in the order of the remote controls.
 */
package fm.icelink.webrtc;

public class Layout
{
    private LayoutFrame _localFrame;
    private LayoutFrame[] _remoteFrames = new LayoutFrame[0];
    private LayoutOrigin _origin = LayoutOrigin.TopLeft;

    public LayoutFrame getLocalFrame()
    {
        return _localFrame;
    }
    public void setLocalFrame(LayoutFrame value)
    {
        _localFrame = value;
    }

    public LayoutFrame[] getRemoteFrames()
    {
        return _remoteFrames;
    }
    public void setRemoteFrames(LayoutFrame[] value)
    {
        _remoteFrames = value;
    }

    public LayoutOrigin getOrigin()
    {
        return _origin;
    }
    public void setOrigin(LayoutOrigin value)
    {
        _origin = value;
    }
}
