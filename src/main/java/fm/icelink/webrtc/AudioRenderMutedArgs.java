/*
 * Event data holding only an audio render provider, set and read through plain accessors.
 */
package fm.icelink.webrtc;

public class AudioRenderMutedArgs {
    private AudioRenderProvider _renderProvider;
    public AudioRenderProvider getRenderProvider() {
        return _renderProvider;
    }

    public void setRenderProvider(AudioRenderProvider value) {
        _renderProvider = value;
    }
}
