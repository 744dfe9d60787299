/*
 * Android video render provider: hands each frame, as a planar I420 buffer, to an
 * AndroidOpenGLRenderer, whose container view is the control the app places on screen.
 */
package fm.icelink.webrtc;

import android.content.Context;

import fm.Log;
import fm.video.AndroidOpenGLRenderer;
import fm.video.Buffer;
import fm.video.Plane;
import fm.video.RenderEvent;
import fm.video.Scale;

/**
 * Draws video on Android through an AndroidOpenGLRenderer, created with the requested scale
 * (Contain when none is given) and with this object as its RenderEvent sink. render converts each
 * usable frame with toI420 into a single I420 plane built from ARGB pixels. The renderer's log
 * messages come back through the on...MessageLogged methods and go to Log.
 */
public class OpenGLVideoRenderProvider extends VideoRenderProvider implements RenderEvent
{
    /**
     * Packs the characters I, 4, 2, 0 with the first one in the lowest byte.
     */
    private static int i420FourCCFormat = ('I') | ('4' << 8) | ('2' << 16) | ('0' << 24);

    private AndroidOpenGLRenderer _renderer;

    public OpenGLVideoRenderProvider(Context context, LayoutScale scale)
    {
        // The two scale enums are matched by assigned value.
        _renderer = new AndroidOpenGLRenderer(context, Scale.getByAssignedValue((scale == null ? LayoutScale.Contain : scale).getAssignedValue()));
        _renderer.initialize(this);
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args)
    {
    }

    @Override
    public void render(VideoBuffer frame)
    {
        if (frame == null || frame.getWidth() <= 0 || frame.getHeight() <= 0)
        {
            return;
        }
        _renderer.render(toI420(frame));
    }

    /**
     * Converts any buffer format to one I420 plane (Y, then U, then V at half resolution).
     * Odd widths and heights are cut to even ones.
     */
    static Buffer toI420(VideoBuffer frame)
    {
        // Clearing bit 0 rounds down to even, so 641x481 becomes 640x480 and every 2x2 chroma
        // block is whole.
        int width = frame.getWidth() & ~1;
        int height = frame.getHeight() & ~1;
        // Rows are read with the source width as stride, so a dropped odd column does not shift
        // later rows.
        int[] argb = ImageUtility.bufferToArgb(frame);
        int sourceWidth = frame.getWidth();
        // Y takes width*height bytes and U and V a quarter each, so 640x480 needs 307200 + 2*76800
        // = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        int uStart = width * height;
        int vStart = uStart + width * height / 4;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int p = argb[y * sourceWidth + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                // Fixed-point BT.601 to limited range. White gives (220*255 + 128) >> 8 = 219,
                // plus 16 is 235, and black gives 16.
                data[y * width + x] = (byte)(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block and is not averaged.
                if ((y & 1) == 0 && (x & 1) == 0)
                {
                    int c = (y / 2) * (width / 2) + (x / 2);
                    data[uStart + c] = (byte)(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    data[vStart + c] = (byte)(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        Plane plane = new Plane();
        plane.setData(data);
        plane.setLength(data.length);
        plane.setStride(width);
        Buffer buffer = new Buffer();
        buffer.setWidth(width);
        buffer.setHeight(height);
        buffer.setRotate(frame.getRotate());
        buffer.setFourCC(i420FourCCFormat);
        buffer.setPlanes(new Plane[] { plane });
        return buffer;
    }

    @Override
    public Object getControl()
    {
        return _renderer.getControl();
    }

    @Override
    public void destroy()
    {
        _renderer.destroy();
    }

    public void onDebugMessageLogged(String message) { Log.debug(message); }
    public void onInfoMessageLogged(String message) { Log.info(message); }
    public void onWarnMessageLogged(String message) { Log.warn(message); }
    public void onErrorMessageLogged(String message) { Log.error(message); }
    public void onFatalMessageLogged(String message) { Log.fatal(message); }
}
