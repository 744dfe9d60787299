/*
 * Video render provider that discards every frame; getControl returns null because there is no
 * display control.
 */
package fm.icelink.webrtc;

/**
 * Render no video.
 */
public class NullVideoRenderProvider extends VideoRenderProvider
{
	@Override
	public void destroy()
	{

	}

	@Override
	public Object getControl()
	{
		return null;
	}

	@Override
	public void initialize(VideoRenderInitializeArgs args)
	{

	}

	@Override
	public void render(VideoBuffer buffer)
	{

	}
}
