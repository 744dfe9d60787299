package fm.icelink.webrtc;

/**
 * Contains information about a muted video capture provider.
 */
 public class VideoCaptureMutedArgs
{
	/**
	 * Get the muted video capture provider.
	 */
	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}
	private VideoCaptureProvider _captureProvider;
	/**
	 * Set the muted video capture provider.
	 */
	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}
	
	
	/**
	 * Create a new video capture muted instance.
	 */
	public VideoCaptureMutedArgs()
	{
		return;
	}
}
