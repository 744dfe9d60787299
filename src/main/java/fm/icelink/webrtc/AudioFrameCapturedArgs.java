/*
 * Event data for one captured audio frame: the buffer, the capture provider that produced it and
 * an array of peer ids, each stored and returned as given.
 */
package fm.icelink.webrtc;

public class AudioFrameCapturedArgs {
    private AudioBuffer _buffer;
    public AudioBuffer getBuffer() {
        return _buffer;
    }

    private AudioCaptureProvider _captureProvider;
    public AudioCaptureProvider getCaptureProvider() {
        return _captureProvider;
    }

    private String[] _peerIds;
    public String[] getPeerIds() {
        return _peerIds;
    }

    public void setBuffer(AudioBuffer value) {
        _buffer = value;
    }

    public void setCaptureProvider(AudioCaptureProvider value) {
        _captureProvider = value;
    }

    public void setPeerIds(String[] value) {
        _peerIds = value;
    }
}
