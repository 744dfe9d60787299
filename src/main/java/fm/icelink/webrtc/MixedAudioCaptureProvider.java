/*
 * Turns the output of an AudioMixer into this capture provider's frames. initialize builds the
 * mixer from the desired clock rate and channels, so it must run before start, stop or getMixer
 * can work. start hooks the listener and runs the mixer, and stop undoes both.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

public class MixedAudioCaptureProvider extends AudioCaptureProvider
{
	private AudioMixer mixer;
	/**
	 * Passes each mixed frame on as a captured frame. Any exception is swallowed here, so it never
	 * reaches the mixer's callback.
	 */
	private SingleAction<AudioBuffer> frameListener = new SingleAction<AudioBuffer>()
	{
		public void invoke(AudioBuffer buffer)
		{
			try
			{
				onMixerFrame(buffer);
			}
			catch (Exception ex)
			{
				// Intentionally blank.
			}
		}
	};
	public AudioMixer getMixer()
	{
		return mixer;
	}

	@Override
	public void destroy()
	{
		mixer = null;
	}

	@Override
	public String[] getDeviceNames()
	{
		return new String[] { getLabel() };
	}

	@Override
	public String getLabel()
	{
		return "Mixed Audio Capture";
	}

	@Override
	public void initialize(AudioCaptureInitializeArgs args)
	{
		mixer = new AudioMixer(super.getDesiredClockRate(), super.getDesiredChannels(), 20);
	}

	private void onMixerFrame(AudioBuffer buffer)
	{
		super.raiseFrame(buffer);
	}

	@Override
	public boolean start()
	{
		// Removing the listener before adding it keeps a repeated start from registering it twice.
		mixer.removeOnFrame(frameListener);
		mixer.addOnFrame(frameListener);
		mixer.start();

		return true;
	}

	@Override
	public void stop()
	{
		mixer.stop();

		mixer.removeOnFrame(frameListener);
	}
}
