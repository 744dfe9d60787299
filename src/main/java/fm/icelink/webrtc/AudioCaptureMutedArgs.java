package fm.icelink.webrtc;

/**
 * Event arguments for a muted <see cref="AudioCaptureProvider" /> instance.
 */
public class AudioCaptureMutedArgs
{
	private AudioCaptureProvider _captureProvider;
	/**
	 * Gets or sets the instance of <see cref="AudioCaptureProvider" /> that was muted.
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
