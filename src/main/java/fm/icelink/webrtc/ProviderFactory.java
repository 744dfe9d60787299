/*
 * Hands out audio and video capture and render providers through four replaceable static factory
 * functions, one per provider kind. Each get method first installs a default factory if none is
 * set, then invokes the current factory, and falls back to calling the default creator directly
 * when that factory returns null. The factory fields are shared global state: a setter replaces
 * the factory for every later call, and setting null makes the next get reinstall the default
 * wrapper. All four get methods repeat the same sequence for their own provider kind.
 */
package fm.icelink.webrtc;

/**
 * Provider factory methods.
 */
public class ProviderFactory {
	/**
	 * Each factory field stays null until a setter runs or the matching get method installs the
	 * default wrapper.
	 */
	private static fm.EmptyFunction<AudioCaptureProvider> _createAudioCaptureProvider;
	
	private static fm.EmptyFunction<AudioRenderProvider> _createAudioRenderProvider;
	
	private static fm.EmptyFunction<VideoCaptureProvider> _createVideoCaptureProvider;
	
	private static fm.EmptyFunction<VideoRenderProvider> _createVideoRenderProvider;
	
	/**
	 * The default creators just delegate to DefaultProviders; the get methods and their wrapping
	 * factories both call them.
	 */
	static AudioCaptureProvider defaultCreateAudioCaptureProvider() {
		return fm.icelink.webrtc.DefaultProviders.getAudioCaptureProvider();
	}
	
	static AudioRenderProvider defaultCreateAudioRenderProvider() {
		return fm.icelink.webrtc.DefaultProviders.getCreateAudioRenderProvider().invoke(null);
	}
	
	static VideoCaptureProvider defaultCreateVideoCaptureProvider() {
		return fm.icelink.webrtc.DefaultProviders.getVideoCaptureProvider(LayoutScale.Contain);
	}
	
	static VideoRenderProvider defaultCreateVideoRenderProvider() {
		return fm.icelink.webrtc.DefaultProviders.getCreateVideoRenderProvider(LayoutScale.Contain).invoke(null);
	}
	
	/**
	 * Get the configured audio capture provider.
	 * @return The audio capture provider.
	 */
	public static AudioCaptureProvider getAudioCaptureProvider() {
		// Lazily installs a factory that wraps the default creator; this only happens while the
		// field is null, so a caller-supplied factory is never replaced here.
		if (fm.icelink.webrtc.ProviderFactory.getCreateAudioCaptureProvider() == null) {
			fm.icelink.webrtc.ProviderFactory.setCreateAudioCaptureProvider(new fm.EmptyFunction<AudioCaptureProvider>() {
				public AudioCaptureProvider invoke() {
					AudioCaptureProvider provider = null;
					// Any exception from the default creator is swallowed and turned into a null
					// result, which the fallback after the invoke then handles.
					try {
						provider = fm.icelink.webrtc.ProviderFactory.defaultCreateAudioCaptureProvider();
					}
					catch (Exception ex) {
						
					}
					return provider;
				}
			});
		}
		
		// Invokes whatever factory is current, which may be caller-supplied and may return null.
		AudioCaptureProvider provider = fm.icelink.webrtc.ProviderFactory.getCreateAudioCaptureProvider().invoke();
		// On null the default creator is called again outside any try block, so if a custom
		// factory returns null and DefaultProviders throws, this method throws; if both attempts
		// give null, null is returned.
		if (provider == null) {
			provider = fm.icelink.webrtc.ProviderFactory.defaultCreateAudioCaptureProvider();
		}
		
		return provider;
	}
	
	/**
	 * Get the configured audio render provider.
	 * @return The audio render provider.
	 */
	public static AudioRenderProvider getAudioRenderProvider() {
		// Same lazy-install, invoke and fallback sequence as for audio capture, applied to the
		// audio render provider.
		if (fm.icelink.webrtc.ProviderFactory.getCreateAudioRenderProvider() == null) {
			fm.icelink.webrtc.ProviderFactory.setCreateAudioRenderProvider(new fm.EmptyFunction<AudioRenderProvider>() {
				public AudioRenderProvider invoke() {
					AudioRenderProvider provider = null;
					try {
						provider = fm.icelink.webrtc.ProviderFactory.defaultCreateAudioRenderProvider();
					}
					catch (Exception ex) {
						
					}
					return provider;
				}
			});
		}
		
		AudioRenderProvider provider = fm.icelink.webrtc.ProviderFactory.getCreateAudioRenderProvider().invoke();
		if (provider == null) {
			provider = fm.icelink.webrtc.ProviderFactory.defaultCreateAudioRenderProvider();
		}
		
		return provider;
	}
	
	/**
	 * The method used to configure and create the audio capture provider.
	 * @return The create method.
	 */
	public static fm.EmptyFunction<AudioCaptureProvider> getCreateAudioCaptureProvider() {
		// Returns the raw field, so the result is null before the first get call or after null has
		// been set.
		return fm.icelink.webrtc.ProviderFactory._createAudioCaptureProvider;
	}
	
	/**
	 * The method used to configure and create the audio render provider.
	 * @return The create method.
	 */
	public static fm.EmptyFunction<AudioRenderProvider> getCreateAudioRenderProvider() {
		return fm.icelink.webrtc.ProviderFactory._createAudioRenderProvider;
	}
	
	/**
	 * The method used to configure and create the video capture provider.
	 * @return The create method.
	 */
	public static fm.EmptyFunction<VideoCaptureProvider> getCreateVideoCaptureProvider() {
		return fm.icelink.webrtc.ProviderFactory._createVideoCaptureProvider;
	}
	
	/**
	 * The method used to configure and create the video render provider.
	 * @return The create method.
	 */
	public static fm.EmptyFunction<VideoRenderProvider> getCreateVideoRenderProvider() {
		return fm.icelink.webrtc.ProviderFactory._createVideoRenderProvider;
	}
	
	/**
	 * Get the configured video capture provider.
	 * @return The video capture provider.
	 */
	public static VideoCaptureProvider getVideoCaptureProvider() {
		// Same lazy-install, invoke and fallback sequence as for audio capture, applied to the
		// video capture provider.
		if (fm.icelink.webrtc.ProviderFactory.getCreateVideoCaptureProvider() == null) {
			fm.icelink.webrtc.ProviderFactory.setCreateVideoCaptureProvider(new fm.EmptyFunction<VideoCaptureProvider>() {
				public VideoCaptureProvider invoke() {
					VideoCaptureProvider provider = null;
					try {
						provider = fm.icelink.webrtc.ProviderFactory.defaultCreateVideoCaptureProvider();
					}
					catch (Exception ex) {
						
					}
					return provider;
				}
			});
		}
		
		VideoCaptureProvider provider = fm.icelink.webrtc.ProviderFactory.getCreateVideoCaptureProvider().invoke();
		if (provider == null) {
			provider = fm.icelink.webrtc.ProviderFactory.defaultCreateVideoCaptureProvider();
		}
		
		return provider;
	}
	
	/**
	 * Get the configured video render provider.
	 * @return The video render provider.
	 */
	public static VideoRenderProvider getVideoRenderProvider() {
		// Same lazy-install, invoke and fallback sequence as for audio capture, applied to the
		// video render provider.
		if (fm.icelink.webrtc.ProviderFactory.getCreateVideoRenderProvider() == null) {
			fm.icelink.webrtc.ProviderFactory.setCreateVideoRenderProvider(new fm.EmptyFunction<VideoRenderProvider>() {
				public VideoRenderProvider invoke() {
					VideoRenderProvider provider = null;
					try {
						provider = fm.icelink.webrtc.ProviderFactory.defaultCreateVideoRenderProvider();
					}
					catch (Exception ex) {
						
					}
					return provider;
				}
			});
		}
		
		VideoRenderProvider provider = fm.icelink.webrtc.ProviderFactory.getCreateVideoRenderProvider().invoke();
		if (provider == null) {
			provider = fm.icelink.webrtc.ProviderFactory.defaultCreateVideoRenderProvider();
		}
		
		return provider;
	}
	
	/**
	 * The method used to configure and create the audio capture provider.
	 * @param value The create method.
	 */
	public static void setCreateAudioCaptureProvider(fm.EmptyFunction<AudioCaptureProvider> value) {
		// Replaces the factory for every later getAudioCaptureProvider call; passing null makes
		// the next call reinstall the default wrapper.
		fm.icelink.webrtc.ProviderFactory._createAudioCaptureProvider = value;
	}
	
	/**
	 * The method used to configure and create the audio render provider.
	 * @param value The create method.
	 */
	public static void setCreateAudioRenderProvider(fm.EmptyFunction<AudioRenderProvider> value) {
		fm.icelink.webrtc.ProviderFactory._createAudioRenderProvider = value;
	}
	
	/**
	 * The method used to configure and create the video capture provider.
	 * @param value The create method.
	 */
	public static void setCreateVideoCaptureProvider(fm.EmptyFunction<VideoCaptureProvider> value) {
		fm.icelink.webrtc.ProviderFactory._createVideoCaptureProvider = value;
	}
	
	/**
	 * The method used to configure and create the video render provider.
	 * @param value The create method.
	 */
	public static void setCreateVideoRenderProvider(fm.EmptyFunction<VideoRenderProvider> value) {
		fm.icelink.webrtc.ProviderFactory._createVideoRenderProvider = value;
	}
}
