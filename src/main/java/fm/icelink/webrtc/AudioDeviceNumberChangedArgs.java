/*
 * Event data saying an audio capture provider moved from one device number to another; it holds
 * the provider, the new device number and the previous one, through plain getters and setters.
 */
package fm.icelink.webrtc;

public class AudioDeviceNumberChangedArgs {
    private AudioCaptureProvider _captureProvider;
    public AudioCaptureProvider getCaptureProvider() {
        return _captureProvider;
    }

    private int _deviceNumber;
    public int getDeviceNumber() {
        return _deviceNumber;
    }

    private int _lastDeviceNumber;
    public int getLastDeviceNumber() {
        return _lastDeviceNumber;
    }

    public void setCaptureProvider(AudioCaptureProvider value) {
        _captureProvider = value;
    }

    public void setDeviceNumber(int value) {
        _deviceNumber = value;
    }

    public void setLastDeviceNumber(int value) {
        _lastDeviceNumber = value;
    }
}
