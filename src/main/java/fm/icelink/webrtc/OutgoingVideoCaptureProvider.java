/*
 * Capture provider fed by an IncomingVideoRenderProvider: every frame rendered there is added
 * here and raised as captured video while this provider runs, so video received from one peer
 * can be sent on to others.
 */
package fm.icelink.webrtc;

public class OutgoingVideoCaptureProvider extends VideoCaptureProvider
{
    private IncomingVideoRenderProvider _incoming;

    public OutgoingVideoCaptureProvider(IncomingVideoRenderProvider incoming)
    {
        _incoming = incoming;
    }

    public void addFrame(VideoBuffer buffer)
    {
        if (getIsRunning())
        {
            raiseFrame(buffer);
        }
    }

    @Override
    public String[] getDeviceNames()
    {
        return new String[] { getLabel() };
    }

    @Override
    public String getLabel()
    {
        return "Outgoing Video Capture";
    }

    @Override
    public Object getPreviewControl()
    {
        return null;
    }

    @Override
    public int getFrontDeviceNumber()
    {
        return 0;
    }

    @Override
    public int getRearDeviceNumber()
    {
        return 0;
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args)
    {
    }

    @Override
    public boolean start()
    {
        if (_incoming != null)
        {
            _incoming.addOutgoingCaptureProvider(this);
        }
        return true;
    }

    @Override
    public void stop()
    {
        if (_incoming != null)
        {
            _incoming.removeOutgoingCaptureProvider(this);
        }
    }

    @Override
    public void destroy()
    {
    }
}
