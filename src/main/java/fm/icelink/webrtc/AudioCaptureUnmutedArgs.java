package fm.icelink.webrtc;

/**
 * Event arguments for an unmuted AudioCaptureProvider instance.
 */
public class AudioCaptureUnmutedArgs
{
	private AudioCaptureProvider _captureProvider;
	/**
	 * Gets or sets the instance of AudioCaptureProvider that was unmuted.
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
