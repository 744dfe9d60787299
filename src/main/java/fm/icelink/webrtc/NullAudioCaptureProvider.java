/*
 * Audio capture provider that produces no frames. Its device list holds only its own label, its
 * lifecycle methods do nothing, and start always reports success.
 */
package fm.icelink.webrtc;

/**
 * Captures no audio.
 */
public class NullAudioCaptureProvider extends AudioCaptureProvider
{
	@Override
	public String[] getDeviceNames()
	{
		return new String[] { getLabel() };
	}

	@Override
	public void destroy()
	{

	}

	@Override
	public String getLabel()
	{
		return "Null Audio Capture";
	}

	@Override
	public void initialize(AudioCaptureInitializeArgs args)
	{

	}

	@Override
	public boolean start()
	{
		return true;
	}

	@Override
	public void stop()
	{

	}
}
