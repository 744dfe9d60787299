/*
 * Event argument carrying the provider whose unmute succeeded; AudioRenderProvider.unmute sets it
 * before invoking handlers.
 */
package fm.icelink.webrtc;

public class AudioRenderUnmutedArgs
{
    private AudioRenderProvider _renderProvider;
    public AudioRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }
    public void setRenderProvider(AudioRenderProvider value)
    {
        _renderProvider = value;
    }

    public AudioRenderUnmutedArgs()
    {

    }
}
