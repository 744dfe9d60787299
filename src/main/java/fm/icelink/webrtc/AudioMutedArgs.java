/*
 * Event data for audio being muted, holding the affected capture provider in a plain property that
 * stores whatever it is given.
 */
package fm.icelink.webrtc;

/**
 * AudioMuted event args.
 */
public class AudioMutedArgs {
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
