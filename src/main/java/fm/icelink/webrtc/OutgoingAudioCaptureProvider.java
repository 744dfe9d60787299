/*
 * Capture provider fed by an IncomingAudioRenderProvider: every buffer rendered there is added
 * here and raised as captured audio while this provider runs, so audio received from one peer
 * can be sent on to others.
 */
package fm.icelink.webrtc;

public class OutgoingAudioCaptureProvider extends AudioCaptureProvider
{
    private IncomingAudioRenderProvider _incoming;

    public OutgoingAudioCaptureProvider(IncomingAudioRenderProvider incoming)
    {
        _incoming = incoming;
    }

    public void addFrame(AudioBuffer buffer)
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
        return "Outgoing Audio Capture";
    }

    @Override
    public void initialize(AudioCaptureInitializeArgs args)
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
