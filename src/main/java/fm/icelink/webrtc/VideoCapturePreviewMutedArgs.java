package fm.icelink.webrtc;

/**
 * Contains information about a muted video capture preview provider.
 */
 public class VideoCapturePreviewMutedArgs
{
	/**
	 * Get the muted video capture preview provider.
	 */
	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}
	private VideoCaptureProvider _captureProvider;
	/**
	 * Set the muted video capture preview provider.
	 */
	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}
	
	
	/**
	 * Create a new video capture preview muted instance.
	 */
	public VideoCapturePreviewMutedArgs()
	{
		return;
	}
}
