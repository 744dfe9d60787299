/*
 * Shows decoded video frames in an Android ImageView. The constructor builds and configures the
 * view on the UI thread. render turns each VideoBuffer into a Bitmap on the calling thread and
 * then passes it to the UI thread. getControl exposes the view so the host can place it in a
 * layout. The _view field is the only state shared between the UI thread and the render caller; if
 * creating the view fails, it stays null and frames are dropped.
 */
package fm.icelink.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import fm.Log;

public class ImageViewVideoRenderProvider extends VideoRenderProvider
{
    private ImageView _view;

    public ImageViewVideoRenderProvider()
    {
        this(DefaultProviders.getAndroidContext());
    }

    public ImageViewVideoRenderProvider(final Context context)
    {
        // Defaults to LayoutScale.Contain, which maps to FIT_CENTER below.
        this(context, LayoutScale.Contain);
    }

    public ImageViewVideoRenderProvider(final Context context, final LayoutScale scale)
    {
        try
        {
            // The ImageView is created inside the UI-thread runnable. A failure there is logged
            // and leaves _view null; it does not throw from the constructor.
            DefaultAndroidProviders.runOnUIThread(true, new Runnable()
            {
                public void run()
                {
                    try
                    {
                        _view = new ImageView(context);
                       
                        // Each LayoutScale maps to one ScaleType. Any other value leaves the
                        // ImageView's default scale type.
                        if (scale == LayoutScale.Contain)
                        {
                            _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        else if (scale == LayoutScale.Cover)
                        {
                            _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        else if (scale == LayoutScale.Stretch)
                        {
                            _view.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.error("Could not create Android ImageView video renderer.", e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.error("Could not create Android ImageView video renderer on UI thread.", e);
        }
    }

    public void render(VideoBuffer frame)
    {
        // The bitmap conversion runs on the caller's thread, so only setImageBitmap has to run on
        // the UI thread.
        Bitmap image = AndroidImageUtility.bufferToBitmap(frame);
        render(image);
    }

    public void render(final Bitmap image)
    {
        // _view is null when construction failed; the bitmap is then discarded.
        if (_view != null)
        {
            try 
            {
                DefaultAndroidProviders.runOnUIThread(new Runnable()
                {
                    public void run()
                    {
                        _view.setImageBitmap(image);
                    }
                });
            }
            catch (Exception e) 
            {
                Log.error("Could not render image.", e);
            }
        }
    }
    
    public void destroy() 
    {
        
    }

    /**
     * Returns the ImageView, or null if creating it failed, for the host to add to its layout.
     */
    public Object getControl() 
    {
        return _view;
    }

    public void initialize(VideoRenderInitializeArgs args) 
    {
       
    }
}
