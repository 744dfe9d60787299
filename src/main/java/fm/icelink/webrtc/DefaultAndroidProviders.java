/*
 * Holds the Android context used to build the default Android audio and video providers, and runs
 * work on the main looper thread. The context must be set before the capture or video render
 * getters are called; otherwise they log an error and return null. runOnUIThread runs work
 * directly when already on the main thread and otherwise posts it, optionally waiting for it and
 * rethrowing any exception it caught.
 */
package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fm.Log;

public class DefaultAndroidProviders
{
    private static Context _applicationContext;

    /**
     * @deprecated Please use {@link #setAndroidContext(android.content.Context)}.
     */
    @Deprecated
    public static void setAndroidActivity(Activity activity)
    {
        setAndroidContext(activity);
    }

    public static void setAndroidContext(Context context)
    {
        // keep only the application context
        _applicationContext = context.getApplicationContext();
    }

    public static Context getAndroidContext()
    {
        return _applicationContext;
    }

    public static void runOnUIThread(Runnable runnable) throws Exception
    {
        runOnUIThread(false, runnable);
    }

    public static void runOnUIThread(boolean synchronously, Runnable runnable) throws Exception
    {
        // The poster holds this monitor from post() until wait() releases it. The posted runnable
        // must take the same monitor before notify, so the notify cannot happen before the wait.
        final Object block = new Object();
        final boolean forceSync = synchronously;
        final Runnable finalRunnable = runnable;
        RunnableWithException wrappedRunnable = new RunnableWithException()
        {
            private Exception exception;
            public Exception getException()
            {
                return exception;
            }
            public void run()
            {
                try { finalRunnable.run(); }
                catch (Exception ex) { exception = ex; }

                // Notifies only in synchronous mode, because in asynchronous mode no thread is
                // waiting on the monitor.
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
        	wrappedRunnable.run();
        	// Marking the inline run as synchronous makes a caught exception get rethrown below,
        	// even when an asynchronous call was requested.
        	synchronously = true;
        }

    	// otherwise, run on UI thread
        else
        {
            synchronized (block)
            {
                new Handler(uiLooper).post(wrappedRunnable);

                // block if requested
                if (synchronously)
                {
                    // An interrupt is printed and ignored. The exception check below then runs
                    // even though the posted work may not have finished.
                    try { block.wait(); }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            }
        }
        
        // throw exception if requested and present
        if (synchronously)
        {
            Exception exception = wrappedRunnable.getException();
            if (exception != null) { throw exception; }
        }
    }

    interface RunnableWithException extends Runnable
    {
        Exception getException();
    }

    public static AudioCaptureProvider getAudioCaptureProvider()
    {
        AudioCaptureProvider audioCaptureProvider = null;
        if (_applicationContext == null)
        {
            Log.error("Could not create default audio capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
        }
        else
        {
            audioCaptureProvider = new AndroidAudioCaptureProvider(_applicationContext);
        }
        return audioCaptureProvider;
    }

    public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale scale)
    {
        VideoCaptureProvider videoCaptureProvider = null;
        if (_applicationContext == null)
        {
            Log.error("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
        }
        else
        {
            videoCaptureProvider = new AndroidVideoCaptureProvider(_applicationContext, scale);
        }
        return videoCaptureProvider;
    }

    /**
     * Needs no context, so unlike the other getters it never returns null.
     */
    public static AudioRenderProvider getAudioRenderProvider()
    {
        return new AndroidAudioRenderProvider();
    }

    public static VideoRenderProvider getVideoRenderProvider(LayoutScale scale)
    {
        VideoRenderProvider videoRenderProvider = null;
        if (_applicationContext == null)
        {
            Log.error("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
        }
        else
        {
            videoRenderProvider = new OpenGLVideoRenderProvider(_applicationContext, scale);
        }
        return videoRenderProvider;
    }
}
