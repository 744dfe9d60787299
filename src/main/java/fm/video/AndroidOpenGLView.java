/*
 * Draws rendered video frames. Each planar 4:2:0 frame is split into its Y, U and V planes
 * (AndroidOpenGLState), converted to RGB (BT.601) into a bitmap and drawn to fill the view,
 * or cropped to cover it when the scale is Cover; the renderer sizes the view itself for
 * Contain. Frames arrive on any thread; drawing happens on the UI thread.
 */
package fm.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class AndroidOpenGLView extends View
{
    private Scale _scale;
    private AndroidOpenGLState _state;
    private Bitmap _bitmap;
    private int[] _pixels;
    private final Object _lock = new Object();
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AndroidOpenGLView(Context context, Scale scale)
    {
        super(context);
        _scale = scale == null ? Scale.Contain : scale;
    }

    public void render(Buffer buffer)
    {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        if (width <= 0 || height <= 0 || buffer.getPlanes().length == 0)
        {
            return;
        }
        synchronized (_lock)
        {
            if (_state == null || _state.width != width || _state.height != height)
            {
                _state = new AndroidOpenGLState(buffer);
                _pixels = new int[width * height];
                _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            else
            {
                _state.loadBuffer(buffer);
            }
            int chromaWidth = width / 2;
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    int Y = (_state.yBuffer.get(y * width + x) & 0xFF) - 16;
                    int chroma = (y / 2) * chromaWidth + (x / 2);
                    int U = (_state.uBuffer.get(chroma) & 0xFF) - 128;
                    int V = (_state.vBuffer.get(chroma) & 0xFF) - 128;
                    if (Y < 0)
                    {
                        Y = 0;
                    }
                    int r = (298 * Y + 409 * V + 128) >> 8;
                    int g = (298 * Y - 100 * U - 208 * V + 128) >> 8;
                    int b = (298 * Y + 516 * U + 128) >> 8;
                    r = r < 0 ? 0 : (r > 255 ? 255 : r);
                    g = g < 0 ? 0 : (g > 255 ? 255 : g);
                    b = b < 0 ? 0 : (b > 255 ? 255 : b);
                    _pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
            _bitmap.setPixels(_pixels, 0, width, 0, 0, width, height);
        }
        postInvalidate();
    }

    /**
     * The last frame drawn, or null before the first.
     */
    public Bitmap getBitmap()
    {
        synchronized (_lock)
        {
            return _bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized (_lock)
        {
            if (_bitmap == null)
            {
                return;
            }
            Rect target = new Rect(0, 0, getWidth(), getHeight());
            if (_scale == Scale.Cover)
            {
                target = Scale.getScaledFrame(Scale.Cover, getWidth(), getHeight(), _bitmap.getWidth(), _bitmap.getHeight());
            }
            canvas.drawBitmap(_bitmap, null, target, _paint);
        }
    }
}
