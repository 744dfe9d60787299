/*
 * Audio render provider whose methods all do nothing, so every frame is discarded.
 */
package fm.icelink.webrtc;

/**
 * Renders no audio.
 */
public class NullAudioRenderProvider extends AudioRenderProvider
{
	@Override
	public void destroy()
	{

	}

	@Override
	public void initialize(AudioRenderInitializeArgs args)
	{

	}

	@Override
	public void render(AudioBuffer buffer)
	{

	}
}
