/*
 * Event arguments for the Unmuted event, carrying the provider that was unmuted; unmute fills it
 * before invoking the handlers.
 */
package fm.icelink.webrtc;

/**
 * Arguments for the {@link VideoCaptureProvider#unmute() VideoCaptureProvider.Unmuted} event.
 *
 */
public class VideoCaptureUnmutedArgs {
    private VideoCaptureProvider _captureProvider;

    /**
     * Gets the capture provider.
     *
     */
    public VideoCaptureProvider getCaptureProvider() {
        return _captureProvider;
    }

    /**
     * Set by unmute before the handlers are invoked.
     */
    public void setCaptureProvider(VideoCaptureProvider value) {
        _captureProvider = value;
    }
}
