/*
 * Wraps an OpenGL view in a FrameLayout and forwards each Buffer to it for drawing. In Contain
 * mode the GL view starts at zero size and is resized and offset inside the container from the
 * scaled frame rectangle whenever the container or frame size changes. Layout changes are applied
 * on the main thread through runOnUIThread, which can run a Runnable there synchronously and
 * rethrow any Exception it throws in the calling thread.
 */
package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Locale;

public class AndroidOpenGLRenderer {

    private Scale _scale;
    private FrameLayout _glViewContainer;
    private AndroidOpenGLView _glView;
    private RenderEvent delegate;
	int lastContainerWidth = 0;
	int lastContainerHeight = 0;
	int lastFrameWidth = 0;
	int lastFrameHeight = 0;
	
    public AndroidOpenGLRenderer(Context applicationContext, Scale scale)
    {
        _scale = scale;
        _glView = new AndroidOpenGLView(applicationContext.getApplicationContext(), scale);
        _glViewContainer = new FrameLayout(applicationContext.getApplicationContext());
        // Contain starts the GL view at 0x0 so nothing is drawn outside the letterboxed area until
        // render has sized it; other scales fill the container.
        _glViewContainer.addView(_glView, scale == Scale.Contain ? new FrameLayout.LayoutParams(0, 0) : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }
    
    public void initialize(RenderEvent delegate)
    {
    	this.delegate = delegate;
    }
    
    public void render(Buffer buffer)
    {
		if (_scale == Scale.Contain){
            int containerWidth = _glViewContainer.getWidth();
            int containerHeight = _glViewContainer.getHeight();
			int frameWidth = buffer.getWidth();
			int frameHeight = buffer.getHeight();
			// Layout is recomputed only when both container and frame have real sizes and one of
			// them changed, so a container that has not been laid out yet is retried on the next
			// frame.
			if (containerWidth > 0 && containerHeight > 0 && frameWidth > 0 && frameHeight > 0 && (containerWidth != lastContainerWidth || containerHeight != lastContainerHeight || frameWidth != lastFrameWidth || frameHeight != lastFrameHeight)){
				lastContainerWidth = containerWidth;
				lastContainerHeight = containerHeight;
				lastFrameWidth = frameWidth;
				lastFrameHeight = frameHeight;
				final Rect rect = Scale.getScaledFrame(_scale, containerWidth, containerHeight, frameWidth, frameHeight);
				
				try {
					// Runs synchronously so the layout update has finished, and any Exception it
					// threw has been reported, before the frame is drawn.
					runOnUIThread(true, new Runnable() {
						@Override
						public void run()
						{
							final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_glView.getLayoutParams();
							lp.width = rect.width();
							lp.height = rect.height();
							lp.leftMargin = rect.left;
							lp.topMargin = rect.top;
							_glView.setLayoutParams(lp);
						}});
				}
				catch (Exception e)
				{
					delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not update OpenGL layout parameters. %s", e.getMessage()));
				}
			}
		}
        _glView.render(buffer);
    }
    
    public Object getControl()
    {
    	return this._glViewContainer;
    }
    
	/**
	 * Lets runOnUIThread carry an Exception thrown on the main thread back to the caller.
	 */
	interface RunnableWithException extends Runnable
	{
		public Exception getException();
	}

	/**
	 * Only Exception is captured and rethrown; with sync false and the caller off the main thread,
	 * the Runnable is posted and failures are never reported.
	 */
	public static void runOnUIThread(boolean sync, final Runnable runnable) throws Exception
	{
		final Object block = new Object();
		final boolean forceSync = sync;
		final RunnableWithException finalRunnable = new RunnableWithException()
		{
			private Exception e;
			@Override
			public Exception getException()
			{
				return e;
			}
			@Override
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch (Exception ex)
				{
					e = ex;
				}
				if (forceSync)
				{
					synchronized (block)
					{
						block.notify();
					}
				}
			}
		};
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper.getThread() == Thread.currentThread())
		{
			finalRunnable.run();
			// When already on the main thread the Runnable has run inline, so its Exception is
			// always checked and rethrown.
			sync = true; // Force check for exceptions if already on UI Thread.
		}
		else
		{
			// The lock is held from post until wait releases it, so the main thread's notify
			// cannot happen before the caller is waiting.
			synchronized (block)
			{
				Handler handler = new Handler(mainLooper);
				handler.post(finalRunnable);
				if (sync)
				{
					try
					{
						block.wait();
					}
					catch (Exception ex)
					{
						Thread.currentThread().interrupt();
						throw ex;
					}
				}
			}
		}
		if (sync)
		{
			Exception ex = finalRunnable.getException();
			if (ex != null)
				throw ex;
		}
	}
	
	public void destroy() {
		
	}
}
