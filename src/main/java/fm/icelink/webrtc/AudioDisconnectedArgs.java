/*
 * Carries the audio capture provider that was in use before an audio disconnection, kept in a
 * plain property that stores whatever it is given, including null.
 */
package fm.icelink.webrtc;

/**
 * AudioDisconnected event args.
 */
public class AudioDisconnectedArgs {
	private AudioCaptureProvider _captureProvider;
	
	/**
	 * Get the previous capture provider.
	 * @return The capture provider.
	 */
	public AudioCaptureProvider getCaptureProvider() {
		return _captureProvider;
	}

	/**
	 * Set the previous capture provider.
	 * @param value The capture provider.
	 */
	public void setCaptureProvider(AudioCaptureProvider value) {
		_captureProvider = value;
	}
}
