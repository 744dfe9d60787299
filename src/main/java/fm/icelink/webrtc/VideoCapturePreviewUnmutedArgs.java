package fm.icelink.webrtc;

/**
 * Contains information about an unmuted video capture preview provider.
 */
 public class VideoCapturePreviewUnmutedArgs
{
	/**
	 * Get the unmuted video capture preview provider.
	 */
	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}
	private VideoCaptureProvider _captureProvider;
	/**
	 * Set the unmuted video capture preview provider.
	 */
	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}
	
	
	/**
	 * Create a new video capture preview unmuted instance.
	 */
	public VideoCapturePreviewUnmutedArgs()
	{
		return;
	}
}
