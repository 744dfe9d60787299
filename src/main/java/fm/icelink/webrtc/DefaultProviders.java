/*
 * Chooses default capture and render providers by platform: Android implementations when
 * Platform.isAndroid() is true, and the Sound and Panel implementations otherwise. Context
 * handling is delegated to DefaultAndroidProviders. The mobile flag starts from the platform
 * check, and forceMobile or forceDesktop can override it. The provider getters here check
 * Platform.isAndroid() directly rather than that flag. runOnAndroidUIThread repeats the
 * main-looper logic so that EmptyAction callbacks can run on the UI thread.
 */
package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fm.EmptyAction;
import fm.Holder;
import fm.SingleFunction;

/**
 * Contains providers which will be used as defaults
 * unless others are manually set.
 */
public class DefaultProviders
{
	
	/**
	 * Set once at class load. After that it changes only through forceMobile and forceDesktop.
	 */
	private static boolean _isMobile = Platform.isAndroid();
	
	/**
	 * Whether the media layer is in mobile (or desktop) mode.
	 */
	public static boolean isMobile()
	{
		return _isMobile;
	}
	
	/**
	 * Forces the media layer into mobile mode.
	 */
	public static void forceMobile()
	{
		_isMobile = true;
	}
	
	/**
	 * Forces the media layer into desktop mode.
	 */
	public static void forceDesktop()
	{
		_isMobile = false;
	}
	
	/**
	 * @deprecated Use setAndroidContext.
	 */
	@Deprecated
	public static void setAndroidActivity(Activity activity)
	{
		DefaultAndroidProviders.setAndroidActivity(activity);
	}
	
	/**
	 * Sets the current Android context (activity or service).
	 */
	public static void setAndroidContext(Context context)
	{
		DefaultAndroidProviders.setAndroidContext(context);
	}
	
	/**
	 * Gets the current Android context.
	 */
	public static Context getAndroidContext()
	{
		return DefaultAndroidProviders.getAndroidContext();
	}
	
	/**
	 * Run the specified action on the Android UI thread.
	 * @param action The action to run.
	 */
	public static void runOnAndroidUIThread(final EmptyAction action) throws Exception
	{
		runOnAndroidUIThread(false, action);
	}
	
	/**
	 * Run the specified action on the Android UI thread.
	 * The action optionally completes synchronously.
	 * @param runSynchronously Whether to complete synchronously.
	 * @param action The action to run.
	 */
	public static void runOnAndroidUIThread(boolean runSynchronously, final EmptyAction action) throws Exception
	{
		// Holds any exception from the action so the calling thread can rethrow it after a
		// synchronous run.
		final Holder<Exception> exceptionHolder = new Holder<Exception>(null);

        final Object block = new Object();
        final boolean forceSync = runSynchronously;
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try { action.invoke(); }
                catch (Exception ex) { exceptionHolder.setValue(ex); }

                if (forceSync)
                {
                    synchronized (block)
                    {
                        block.notify();
                    }
                }
            }
        };
        Looper uiLooper = Looper.getMainLooper();
        
        // if on UI thread, just run now
        if (uiLooper.getThread() == Thread.currentThread())
        {
        	runnable.run();
        	// Marking the inline run as synchronous makes an exception thrown there reach the
        	// caller, even when an asynchronous call was requested.
        	runSynchronously = true;
        }

    	// otherwise, run on UI thread
        else
        {
            // Holding the monitor across post and wait keeps the runnable's notify from happening
            // before this thread waits.
            synchronized (block)
            {
                new Handler(uiLooper).post(runnable);

                // block if requested
                if (runSynchronously)
                {
                    // Unlike DefaultAndroidProviders, an InterruptedException propagates to the
                    // caller instead of being printed.
                    block.wait();
                }
            }
        }
        
        // throw exception if requested and present
        if (runSynchronously && exceptionHolder.getValue() != null)
        {
            throw exceptionHolder.getValue();
        }
	}
	
	/**
	 * Get the default audio capture provider.
	 * @return The default audio capture provider.
	 */
	public static AudioCaptureProvider getAudioCaptureProvider()
	{
		AudioCaptureProvider provider = null;
		// On Android this can return null when no context has been set.
		if (Platform.isAndroid())
		{
			provider = DefaultAndroidProviders.getAudioCaptureProvider();
		}
		else
		{
			provider = new SoundAudioCaptureProvider();
		}
		
		return provider;
	}
	
	/**
	 * Get the default video capture provider.
	 * @param scale The video scaling behavior.
	 * @return The default video capture provider.
	 */
	public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale scale)
	{
		VideoCaptureProvider provider = null;
		// Off Android there is no default, so this returns null.
		if (Platform.isAndroid())
		{
			provider = DefaultAndroidProviders.getVideoCaptureProvider(scale);
		}
		
		return provider;
	}
	
	/**
	 * Get the default audio render provider callback.
	 * @return The default audio render provider callback.
	 */
	public static SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
	{
		// Each invocation builds a new provider and ignores its argument. Each caller therefore
		// gets its own instance.
		return new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
		{
			public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args)
			{
				AudioRenderProvider provider = null;
				if (Platform.isAndroid())
				{
					provider = DefaultAndroidProviders.getAudioRenderProvider();
				}
				else
				{
					provider = new SoundAudioRenderProvider();
				}
				
				return provider;
			}
		};
	}
	
	/**
	 * Get the default video render provider callback.
	 * @param scale The scaling behavior.
	 * @return The default video render provider callback.
	 */
	public static SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider(final LayoutScale scale)
	{
		// The scale is captured when the function is created, and every provider it builds uses
		// that same scale.
		return new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>()
		{
			public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args)
			{
				VideoRenderProvider provider = null;
				if (Platform.isAndroid())
				{
					provider = DefaultAndroidProviders.getVideoRenderProvider(scale);
				}
				else
				{
					provider = new PanelVideoRenderProvider(scale);
				}
				
				return provider;
			}
		};
	}
	
}
