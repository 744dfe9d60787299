/*
 * Event arguments for DeviceNumberChanged, carrying the provider and the device number before and
 * after; setDeviceNumber fills all three before invoking the handlers.
 */
package fm.icelink.webrtc;

/**
 * Arguments for the {@link VideoCaptureProvider#addOnDeviceNumberChanged(SingleAction) VideoCaptureProvider.DeviceNumberChanged}
 * event.
 *
 */
public class VideoDeviceNumberChangedArgs {
    /**
     * Gets the video capture provider.
     *
     */
    public VideoCaptureProvider getCaptureProvider() {
        return _captureProvider;
    }

    private VideoCaptureProvider _captureProvider;

    /**
     * Gets the device number.
     *
     */
    public int getDeviceNumber() {
        return _deviceNumber;
    }

    /**
     * The number passed to setDeviceNumber.
     */
    private int _deviceNumber;

    /**
     * Gets the last device number.
     *
     */
    public int getLastDeviceNumber() {
        return _lastDeviceNumber;
    }

    /**
     * The provider's device number before setDeviceNumber ran; it can equal the new number, since
     * the event is raised on every call.
     */
    private int _lastDeviceNumber;

    public void setCaptureProvider(VideoCaptureProvider value) {
        _captureProvider = value;
    }

    public void setDeviceNumber(int value) {
        _deviceNumber = value;
    }

    public void setLastDeviceNumber(int value) {
        _lastDeviceNumber = value;
    }
}
