/*
 * Event data for audio being unmuted, holding the affected capture provider in a plain property
 * that stores the value as given, without checks.
 */
package fm.icelink.webrtc;

/**
 * AudioUnmuted event args.
 */
public class AudioUnmutedArgs {
	private AudioCaptureProvider _captureProvider;
	
	/**
	 * Get the capture provider.
	 * @return The capture provider.
	 */
	public AudioCaptureProvider getCaptureProvider() {
		return _captureProvider;
	}

	/**
	 * Set the capture provider.
	 * @param value The capture provider.
	 */
	public void setCaptureProvider(AudioCaptureProvider value) {
		_captureProvider = value;
	}
}
