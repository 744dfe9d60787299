package fm.icelink.webrtc;

/**
 * Event arguments for a disconnected <see cref="AudioCaptureProvider" /> instance.
 */
public class AudioCaptureDisconnectedArgs
{
	private AudioCaptureProvider _captureProvider;
	/**
	 * Gets or sets the instance of <see cref="AudioCaptureProvider" /> that was disconnected.
	 */
	public AudioCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}
	public void setCaptureProvider(AudioCaptureProvider value)
	{
		_captureProvider = value;
	}
}
