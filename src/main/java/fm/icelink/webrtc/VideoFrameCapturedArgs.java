/*
 * Event arguments for the Frame event, carrying the frame, its provider and the peer ids it
 * targets; raiseFrame fills them before invoking the handlers.
 */
package fm.icelink.webrtc;

/**
 * Arguments for the {@link VideoCaptureProvider#removeOnFrame(SingleAction) VideoCaptureProvider.Frame} event.
 *
 */
public class VideoFrameCapturedArgs {
    /**
     * Gets the captured video frame.
     *
     */
    public VideoBuffer getBuffer() {
        return _buffer;
    }

    /**
     * The frame as delivered by raiseFrame, which may be a new buffer built from the muted frame
     * rather than the captured one.
     */
    private VideoBuffer _buffer;

    /**
     * Gets the capture provider.
     *
     */
    public VideoCaptureProvider getCaptureProvider() {
        return _captureProvider;
    }

    private VideoCaptureProvider _captureProvider;

    /**
     * Gets or sets the target peer ids.
     *
     */
    public String[] getPeerIds() {
        return _peerIds;
    }

    /**
     * Either the ids given to raiseFrame or the provider's target peer ids at that moment; null
     * when none were set.
     */
    private String[] _peerIds;

    public void setBuffer(VideoBuffer value) {
        _buffer = value;
    }

    public void setCaptureProvider(VideoCaptureProvider value) {
        _captureProvider = value;
    }

    public void setPeerIds(String[] value) {
        _peerIds = value;
    }
}
