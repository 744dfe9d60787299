package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.Delegate;
import fm.SingleAction;

/** 
 * Represents a video render provider.
 */
public abstract class VideoRenderProvider extends RenderProvider
{
	private boolean __isMuted;
	/** 
	 * Gets a value indicating whether this render provider is muted.
	 * @return A value indicating whether this render provider is muted.
	 */
	public boolean getIsMuted()
	{
		synchronized (__mutedLock)
		{
			return __isMuted;
		}
	}

	private Object __mutedLock = new Object();

	private volatile boolean __isRendering;
	/** 
	 * Gets a value indicating whether this render provider is rendering.
	 * @return A value indicating whether this render provider is rendering.
	 */
	public boolean getIsRendering()
	{
		return __isRendering;
	}

	private int __clockRate;
	/** 
	 * Gets the clock rate of the underlying video renderer.
	 * @return The clock rate of the underlying video renderer.
	 */
	public int getClockRate()
	{
		return __clockRate;
	}

	private boolean __initialized = false;

	/** 
	 * Gets a value indicating whether this render provider is initialized.
	 * @return A value indicating whether this render provider is initialized.
	 */
	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}

	private boolean __destroyed = false;
	/** 
	 * Gets a value indicating whether this render provider is destroyed.
	 * @return A value indicating whether this render provider is destroyed.
	 */
	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}

	private SingleAction<VideoRenderMutedArgs> _onMuted;
	/** 
	 * Occurs when this render provider is muted.
	 */
	public SingleAction<VideoRenderMutedArgs> addOnMuted(SingleAction<VideoRenderMutedArgs> value)
	{
		_onMuted = Delegate.combine(_onMuted, value);
		return value;
	}
	public void removeOnMuted(SingleAction<VideoRenderMutedArgs> value)
	{
		_onMuted = Delegate.remove(_onMuted, value);
	}

	private SingleAction<VideoRenderUnmutedArgs> _onUnmuted;
	/** 
	 * Occurs when this render provider is unmuted.
	 */
	public SingleAction<VideoRenderUnmutedArgs> addOnUnmuted(SingleAction<VideoRenderUnmutedArgs> value)
	{
		_onUnmuted = Delegate.combine(_onUnmuted, value);
		return value;
	}
	public void removeOnUnmuted(SingleAction<VideoRenderUnmutedArgs> value)
	{
		_onUnmuted = Delegate.remove(_onUnmuted, value);
	}

	private Object __initializedLock = new Object();
	private Object __destroyedLock = new Object();

	protected VideoRenderProvider()
	{

	}

	boolean initializeInternal(VideoRenderInitializeArgs args) throws Exception
	{
		synchronized (__initializedLock)
		{
			if (__initialized)
			{
				return false;
			}
			else
			{
				__initialized = true;
				__clockRate = args.getClockRate();
				initialize(args);
				return true;
			}
		}
	}

	/** 
	 * Initializes this render provider.
	 * @param args The initialize arguments.
	 */
	public abstract void initialize(VideoRenderInitializeArgs args) throws Exception;

	/** 
	 * Gets the native video rendering control.
	 * @return The native video rendering control.
	 */
	public abstract Object getControl();

	/** 
	 * Mutes this video render provider.
	 * @return A value indicating whether the state was changed to muted.
	 */
	public boolean mute()
	{
		synchronized (__mutedLock)
		{
			if (__isMuted)
			{
				return false;
			}
			else
			{
				__isMuted = true;
			}
		}

		SingleAction<VideoRenderMutedArgs> onMuted = _onMuted;
		if (onMuted != null)
		{
			VideoRenderMutedArgs mutedArgs = new VideoRenderMutedArgs();
			mutedArgs.setRenderProvider(this);
			onMuted.invoke(mutedArgs);
		}

		return true;
	}

	/** 
	 * Unmutes this video render provider.
	 * @return A value indicating whether the state was changed to unmuted.
	 */
	public boolean unmute()
	{
		synchronized (__mutedLock)
		{
			if (!__isMuted)
			{
				return false;
			}
			else
			{
				__isMuted = false;
			}
		}

		SingleAction<VideoRenderUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null)
		{
			VideoRenderUnmutedArgs unmutedArgs = new VideoRenderUnmutedArgs();
			unmutedArgs.setRenderProvider(this);
			onUnmuted.invoke(unmutedArgs);
		}

		return true;
	}

	/** 
	 * Renders a video buffer.
	 * @param videoBuffer The video buffer.
	 */
	public abstract void render(VideoBuffer videoBuffer) throws Exception;

	void renderInternal(VideoBuffer videoBuffer) throws Exception
	{
		try
		{
			__isRendering = true;

			// render the black video buffer if muted
			if (getIsMuted())
			{
				boolean singlePlane = ArrayExtensions.getLength(videoBuffer.getPlanes()) == 1 && videoBuffer.getPlane().getLength() == videoBuffer.getWidth() * videoBuffer.getHeight() * 3;
				for (int index = 0; index < ArrayExtensions.getLength(videoBuffer.getPlanes()); index++)
				{
					VideoPlane videoPlane = videoBuffer.getPlanes()[index];
					if (singlePlane)
					{
						BitAssistant.set(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), 0);
					}
					else
					{
						if (ArrayExtensions.getLength(videoBuffer.getPlanes()) == 1)
						{
							// assume this is an interleaved YUV plane
							// note: (0, 128, 128) in YUV == (0, 0, 0) in RGB
							int yLength = videoPlane.getLength() * 2 / 3;
							int uvLength = videoPlane.getLength() - yLength;
							BitAssistant.set(videoPlane.getData(), videoPlane.getIndex(), yLength, 0);
							BitAssistant.set(videoPlane.getData(), videoPlane.getIndex() + yLength, uvLength, (byte)0x80);
						}
						else
						{
							if (index == 1 || index == 2)
							{
								// note: (0, 128, 128) in YUV == (0, 0, 0) in RGB
								BitAssistant.set(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), (byte)0x80);
							}
							else
							{
								BitAssistant.set(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), 0x00);
							}
						}
					}
				}
			}

			// render the video buffer
			render(videoBuffer);
		}
		finally
		{
			__isRendering = false;
		}
	}

	/** 
	 * Destroys this render provider.
	 */
	public abstract void destroy() throws Exception;

	boolean destroyInternal() throws Exception
	{
		synchronized (__destroyedLock)
		{
			if (__destroyed)
			{
				return false;
			}
			else
			{
				__destroyed = true;
				destroy();
				return true;
			}
		}
	}

}
