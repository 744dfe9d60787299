/*
 * Renders audio by pushing each frame into a shared AudioMixer as one named source. initialize
 * registers the source with this provider's clock rate and channels, render adds frames under that
 * id, and destroy removes it.
 */
package fm.icelink.webrtc;

import fm.Guid;
import fm.Log;

public class MixedAudioRenderProvider extends AudioRenderProvider
{
	private AudioMixer mixer;
	public AudioMixer getMixer()
	{
		return mixer;
	}

	private String mixerSourceId;
	public String getMixerSourceId()
	{
		return mixerSourceId;
	}

	@Override
	public void destroy()
	{
		mixer.removeSource(mixerSourceId);
	}

	@Override
	public void initialize(AudioRenderInitializeArgs args) throws Exception
	{
		mixer.addSource(mixerSourceId, super.getClockRate(), super.getChannels());
	}

	public MixedAudioRenderProvider(AudioMixer mixer)
	{
		// With no id given, a new GUID string keeps each provider's mixer source distinct.
		this(mixer, Guid.newGuid().toString());
	}

	public MixedAudioRenderProvider(AudioMixer mixer, String mixerSourceId)
	{
		this.mixer = mixer;
		this.mixerSourceId = mixerSourceId;
	}

	@Override
	public void render(AudioBuffer buffer) throws Exception
	{
		try
		{
			mixer.addSourceFrame(mixerSourceId, buffer);
		}
		catch (Exception ex)
		{
			Log.error("Could not render frame to mixer.", ex);
		}
	}
}
