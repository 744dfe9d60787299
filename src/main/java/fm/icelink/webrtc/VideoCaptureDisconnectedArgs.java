package fm.icelink.webrtc;

/**
 * Contains information about a disconnected video capture provider.
 */
 public class VideoCaptureDisconnectedArgs
{
	/**
	 * Get the disconnected video capture provider.
	 */
	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}
	private VideoCaptureProvider _captureProvider;
	/**
	 * Set the disconnected video capture provider.
	 */
	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}
	/**
	 * Create a new video capture disconnected instance.
	 */
	public VideoCaptureDisconnectedArgs()
	{
		return;
	}
}
