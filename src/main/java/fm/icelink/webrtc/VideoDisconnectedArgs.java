/*
 * Holds the capture provider that a video disconnect notification refers to; it is null until set.
 */
package fm.icelink.webrtc;

public class VideoDisconnectedArgs 
{
	private VideoCaptureProvider _captureProvider;
	
	public VideoCaptureProvider getCaptureProvider() { return _captureProvider; }
	public void setCaptureProvider(VideoCaptureProvider value) { _captureProvider = value; }
}
