/*
 * Shows the camera preview on a TextureView placed in a FrameLayout (the control handed to the
 * app's layout). The open camera is bound to the view's surface as soon as both exist, and its
 * preview is started; the view is sized and centred in the container by the scale, using the
 * preview size turned by the camera rotation. Muting hides the view.
 */
package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class AndroidPreview
{
    private Scale _scale;
    private TextureView _view;
    private FrameLayout _container;
    private Camera _camera;
    private int _cameraRotation;
    private boolean _muted;
    /**
     * Guards _camera and the binding steps shared by setCamera and the surface callbacks, which
     * can run on different threads.
     */
    private final Object _lock = new Object();

    public AndroidPreview(Context context, Scale scale, TextureView view)
    {
        _scale = scale == null ? Scale.Contain : scale;
        _view = view;
        _container = new FrameLayout(context);
        // A view that already has a parent is not added, because adding it would throw; the
        // container then stays empty.
        if (view.getParent() == null)
        {
            _container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                synchronized (_lock)
                {
                    // If the camera was set before the surface existed, its preview started
                    // without a texture; the texture is attached here. A null camera is ignored in
                    // bind.
                    bind(_camera);
                }
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                synchronized (_lock)
                {
                    if (_camera != null)
                    {
                        try
                        {
                            _camera.stopPreview();
                            // Detaches the camera from the dying surface. Returning true lets the
                            // TextureView release the SurfaceTexture.
                            _camera.setPreviewTexture(null);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {
            }
        });
        _container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Only a change in size rescales; a plain move keeps the current layout.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                {
                    applyScale();
                }
            }
        });
    }

    public Object getControl()
    {
        return _container;
    }

    /**
     * Binds the camera (null unbinds and stops the previous camera's preview).
     */
    public void setCamera(Camera camera)
    {
        synchronized (_lock)
        {
            // Setting the same camera again skips the stop, and bind restarts its preview.
            if (_camera != null && _camera != camera)
            {
                try
                {
                    _camera.stopPreview();
                }
                catch (Exception ex)
                {
                }
            }
            _camera = camera;
            bind(camera);
        }
        // Posted so that applyScale runs on the UI thread, after the container has a measured
        // size.
        postApplyScale();
    }

    private void bind(Camera camera)
    {
        if (camera == null)
        {
            return;
        }
        try
        {
            // Without a texture yet, the preview starts with no surface and
            // onSurfaceTextureAvailable attaches one later.
            if (_view.isAvailable())
            {
                camera.setPreviewTexture(_view.getSurfaceTexture());
            }
            camera.startPreview();
        }
        catch (Exception ex)
        {
            fm.Log.error("Could not start camera preview.", ex);
        }
    }

    public void setCameraRotation(int degrees)
    {
        // In applyScale only 90 and 270 swap the frame's width and height; any other value leaves
        // them as they are.
        _cameraRotation = degrees;
        postApplyScale();
    }

    public int getCameraRotation()
    {
        return _cameraRotation;
    }

    public void setMuted(boolean muted)
    {
        // An unchanged value posts nothing.
        if (_muted == muted)
        {
            return;
        }
        _muted = muted;
        _view.post(new Runnable()
        {
            public void run()
            {
                // Reads _muted when the post runs, so if several posts are queued the latest value
                // wins. INVISIBLE keeps the view's layout space.
                _view.setVisibility(_muted ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public boolean getMuted()
    {
        return _muted;
    }

    private void postApplyScale()
    {
        _container.post(new Runnable()
        {
            public void run()
            {
                applyScale();
            }
        });
    }

    private void applyScale()
    {
        int width = _container.getWidth();
        int height = _container.getHeight();
        // Copied once, so the whole call works on one camera even if setCamera replaces it
        // meanwhile.
        Camera camera = _camera;
        // The container is 0 by 0 before its first layout; the layout listener runs this again
        // once it has a size.
        if (width <= 0 || height <= 0 || camera == null)
        {
            return;
        }
        int frameWidth;
        int frameHeight;
        try
        {
            // Any exception from the camera leaves the view's size unchanged.
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
        }
        catch (Exception ex)
        {
            return;
        }
        // A 640x480 preview turned 90 degrees is treated as 480x640.
        if (_cameraRotation == 90 || _cameraRotation == 270)
        {
            int t = frameWidth;
            frameWidth = frameHeight;
            frameHeight = t;
        }
        // Container 1080x1920, frame 480x640, Contain: frame ratio 0.75 is at least the view ratio
        // 0.5625, so width is 1080, height is 1440 and top is 240.
        Rect rect = Scale.getScaledFrame(_scale, width, height, frameWidth, frameHeight);
        // Gravity centres the view; with Cover the rectangle is larger than the container and
        // reaches past its edges.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER);
        _view.setLayoutParams(lp);
    }
}
