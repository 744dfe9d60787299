package fm.icelink.webrtc;

/**
 * Args for video mute events.
 */
public class VideoMutedArgs 
{
	private VideoCaptureProvider _captureProvider;
	/**
	 * Gets the associated capture provider.
	 */
	public VideoCaptureProvider getCaptureProvider() { return _captureProvider; }
	public void setCaptureProvider(VideoCaptureProvider value) { _captureProvider = value; }
}
