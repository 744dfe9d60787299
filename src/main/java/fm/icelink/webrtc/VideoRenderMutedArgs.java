package fm.icelink.webrtc;

/** 
 * Contains information about a render muted event.
 */
public class VideoRenderMutedArgs
{
	private VideoRenderProvider _renderProvider;
	/** 
	 * Gets the video render provider.
	 * @return The video render provider.
	 */
	public VideoRenderProvider getRenderProvider()
	{
		return _renderProvider;
	}
	
	/** 
	 * Sets the video render provider.
	 * @param value The video render provider.
	 */
	public void setRenderProvider(VideoRenderProvider value)
	{
		_renderProvider = value;
	}
}
